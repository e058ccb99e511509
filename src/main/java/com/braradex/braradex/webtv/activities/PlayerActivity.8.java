package com.braradex.braradex.webtv.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.leanback.widget.HorizontalGridView;
import com.framework.utilityframe.utility.utility;
import com.google.android.exoplayer2.util.Log;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.CatchUpRuler.ScrollByTouch;
import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelClickEvent;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.AdMobUtil;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.EventCatchUp;
import com.braradex.braradex.webtv.web.HelloWorldEvent1;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener,
        CatchUpRuler.DialogDismissListener {

    //region VARIABLES

    public static Timer MyTimer = new Timer();
    public static boolean osdCatchp = false;
    public int current_category_id;
    protected HorizontalGridView new_channel_carousel;
    protected Gallery ChannelGallery;
    public Activity this_activity;
    public CustomVideoView surface_view;
    public OsdBox osd;
    public ImageView genre;
    private BraradexViewModel braradexViewModel;
    public ListView side_bar;
    public ListView genresList;
    public LinearLayout grid_view_menu_layout;
    public Handler handler;
    public GestureDetector gestureDetector;
    int channelNumber;
    protected Animation standart_fade_in_animation;
    protected Animation standart_fade_out_animation;
    protected Animation slide_right_left_animation;
    protected int side_bar_position;
    public DisplayMetrics metrics;
    protected String pin;
    CatchUpRuler catch_up_osd;
    protected Handler handler3;
    protected Runnable Dismiss_OSD_CatchUp;
    public boolean shortPress;
    public String timeStart;
    private boolean show_new_close_player_dialog;
    private AlertDialog close_player_alert;
    private Dialog close_player_prompt_dialog;
    private Dialog password_prompt_dialog;
    private int widthPixelScreen, side_bar_category_id;
    private ProgressDialog progress_dialog_init;
    private ArrayList<TVChannelObject> channels;
    private ChannelAdapter channel_carousel_adapter;
    private boolean close_player;
    private boolean activity_paused;
    private long activityStartTime;
    private boolean sendExitLog;
    private AdMobUtil adMobUtil;

    private Runnable ClosePlayerActivity;
    private Runnable playCatchUpStream;

    //endregion

    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }

    }

    public void goFromEpgToCachUp() {
        EpgMobileGridActivity.openCatchUp = false;
        catch_up_osd.setkTimer(0);
        // Both the first run and the repeat period are 300000 ms (5 min), counted after
        // setkTimer(0).
        MyTimer.schedule(catch_up_osd.new myLogg(), 1000 * 60 * 5, 1000 * 60 * 5);
        if (Utils.isMobile()
                && EpgMobileGridActivity.clicked_channel != null) {
            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, EpgMobileGridActivity.clicked_channel.channel_number);
            EpgMobileGridActivity.clicked_channel = null;
        }
        TVChannelObject channel = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
        surface_view.setCurrentPlayingChannel(channel);
        catch_up_osd.startLogCatchupTimer("nativeplayer");
        osdCatchp = true;
        catch_up_osd.catchup_Pressed = true;
        catch_up_osd.fromEPG = true;
        EventBus.getDefault().post(new EventCatchUp("event"));

        progress_dialog_init = new ProgressDialog(PlayerActivity.this);
        if (progress_dialog_init == null
                || !progress_dialog_init.isShowing()) {
            progress_dialog_init.setMessage(getString(R.string.loadingCatchUp));
            progress_dialog_init.setCancelable(true);
            progress_dialog_init.show();
        }
        // This acts as a toggle. A visible catch-up OSD is hidden; otherwise the live OSD gives
        // way to it.
        if (catch_up_osd.getVisibility() == View.VISIBLE) {
            catch_up_osd.setVisibility(View.GONE);
        } else {
            osd.setVisibility(View.GONE);
            Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            if (Utils.isMobile()
                    && genresList.getVisibility() == View.VISIBLE) {
                genresList.startAnimation(slide_right_left_animation);
                // The listener is set on the shared animation, so it replaces any earlier one. At
                // the end it hides the list and dims the genre icon to 25%.
                slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        genresList.setVisibility(View.GONE);
                        genre.setAlpha(0.25f);
                    }
                });
            }
            // Removing first keeps a single pending dismiss, restarting the 12 s window.
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
            catch_up_osd.requestFocus();
        }
    }

    /**
     * The prompt dialog is prepared before the close is scheduled. Removing first keeps only one
     * pending close.
     */
    private void closePlayerActivityAfterSpecificTime(int milliseconds_to_wait) {
        setClosePlayerPromptDialog();
        handler.removeCallbacks(ClosePlayerActivity);
        handler.postDelayed(ClosePlayerActivity, milliseconds_to_wait);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (grid_view_menu_layout != null
                && ChannelGallery != null
                && osd != null
                && grid_view_menu_layout.getVisibility() != View.VISIBLE
                && ChannelGallery.getVisibility() != View.VISIBLE) {

            // A tap opens the catch-up OSD only in catch-up mode and only while no gallery or
            // carousel is showing.
            if (osdCatchp
                    && catch_up_osd.getVisibility() != View.VISIBLE
                    && ChannelGallery.getVisibility() != View.VISIBLE
                    && new_channel_carousel.getVisibility() != View.VISIBLE) {
                catch_up_osd.updatetv();
                Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                if (genresList != null
                        && genresList.getVisibility() == View.VISIBLE) {
                    genresList.startAnimation(slide_right_left_animation);
                    slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            genresList.setVisibility(View.GONE);
                            genre.setAlpha(0.25f);
                        }
                    });
                }
                ScrollByTouch.scrollByTouch = false;
                catch_up_osd.requestFocus();
                handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
            } else if (!osdCatchp) {
                if (Utils.isMobile()) {
                    if (Utils.isClient(Client.YESNET)
                            && genresList.getVisibility() == View.VISIBLE
                            && new_channel_carousel.getVisibility() == View.VISIBLE) {
                        Utils.setViewGoneWithAnimation(new_channel_carousel, standart_fade_out_animation);
                        genresList.setVisibility(View.GONE);
                        genre.setAlpha(0.25f);
                        genresList.setSelection(side_bar_position);
                    } else if (genresList.getVisibility() == View.GONE) {
                        toggleOSD(true);
                    }
                } else {
                    toggleOSD(true);
                }
            }
        }
        // Taps are always consumed, even when nothing changes.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (osd != null && osd.getVisibility() == View.VISIBLE) {
            Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
            setupCarousel();
            toggleTwoWayChannelListMenu();
        }

        if (grid_view_menu_layout != null
                && ChannelGallery != null
                && osd != null) {

            if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                grid_view_menu_layout.setVisibility(View.GONE);
            } else if (ChannelGallery.getVisibility() == View.VISIBLE) {
                refreshGenreListLayout();
                ChannelGallery.setVisibility(View.GONE);
            }
        }

        // shortPress ends up true unless the password dialog is showing.
        shortPress = false;
        if (password_prompt_dialog == null
                || !password_prompt_dialog.isShowing()) {
            shortPress = true;
        }
        if (ChannelGallery.getVisibility() != View.VISIBLE
                && catch_up_osd.getVisibility() == View.GONE
                && Utils.isMobile()) {

            if (genresList.getVisibility() == View.INVISIBLE
                    || genresList.getVisibility() == View.GONE) {
                setupCarousel();
            }

            toggleTwoWayChannelListMenu();
            refreshGenreListLayout();
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        try {
            // A fling switches channel only when it covers more than a fifth of the screen width.
            // For example, with widthPixelScreen 1080, a 300 px swipe gives 3.6 and switches, but
            // a 200 px swipe gives 5.4 and does not. A leftward swipe passes 1 and a rightward one
            // passes 0. Any exception is swallowed, so the fling is simply ignored.
            if (e2.getX() < e1.getX() && (widthPixelScreen / (e1.getX() - e2.getX())) < 5) {
                new SwitchChannelWithSwipe(1).execute(0);
            } else if (e2.getX() > e1.getX() && (widthPixelScreen / (e2.getX() - e1.getX())) < 5) {
                new SwitchChannelWithSwipe(0).execute(0);
            }
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void refreshGenreListLayout() {
        if (Utils.isMobile()) {
            if (ChannelGallery.getVisibility() == View.VISIBLE) {
                // The genres list is 220 dp wide and fills the height left above whichever bottom
                // overlay is visible. For a 200 px carousel dimension on a 1920 px screen, the
                // carousel branch gives 1920 - 240 = 1680.
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220),
                        (metrics.heightPixels - ChannelGallery.getLayoutParams().height)));
            } else if (osd.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220),
                        (metrics.heightPixels - osd.getHeight())));
            } else if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220),
                        metrics.heightPixels - (int) (getResources().getDimension(R.dimen.channel_carousel_height) * 1.2)));
            } else {
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void onEvent(ChannelClickEvent event) {
        current_category_id = event.getCategoryId();

        toggleTwoWayChannelListMenu();

        int adapterPosition = event.getChannelNumber();
        // The event's channel number is used as an index into channels and must be in range. The
        // channel itself is then re-read by its channel_number.
        TVChannelObject chosenChannel = DatabaseQueries.getChannelByNumber(channels.get(adapterPosition).channel_number);
        TVChannelObject playingChannel = surface_view.getCurrentPlayingChannel();

        if (new_channel_carousel.getVisibility() == View.VISIBLE) {
            new_channel_carousel.setVisibility(View.GONE);
        }

        // The channel is switched only when both channels are known and their ids differ. A click
        // on the playing channel only closes the menu.
        if (chosenChannel != null
                && playingChannel != null
                && chosenChannel.id != playingChannel.id) {
            // A non-empty entered password that matches pin plays the channel without a prompt.
            // Any other case passes true so a prompt is shown.
            if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)
                    && !PasswordActivity.password_entered.equals("")) {
                if (Utils.isMobile()
                        && genresList.getVisibility() == View.VISIBLE) {
                    // A cancelled Timer accepts no new tasks, so a fresh one replaces it on every
                    // switch.
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click and genres list " + side_bar_category_id, false)).execute(new CustomVideoViewChangeChannel[0]);
                } else {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click", false)).execute(new CustomVideoViewChangeChannel[0]);
                }
            } else {
                if (Utils.isMobile()
                        && genresList.getVisibility() == View.VISIBLE) {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click and genres list " + side_bar_category_id, true)).execute(new CustomVideoViewChangeChannel[0]);
                } else {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click", true)).execute(new CustomVideoViewChangeChannel[0]);
                }
            }
            new SendScreenLog().execute(adapterPosition);
        }
    }

    public void refreshListViewData() {

    }

    public void onEvent(HelloWorldEvent1 event) {
        timeStart = event.getMessage1();
        channelNumber = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
        handler3.removeCallbacks(Dismiss_OSD_CatchUp);
        handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
        // Removing before posting collapses rapid events into one. Only the latest timeStart
        // starts the catch-up stream, 1.5 s after the last event.
        handler3.removeCallbacks(playCatchUpStream);
        handler3.postDelayed(playCatchUpStream, 1500);
    }

    /**
     * Playback stops before the ad, and the ad action counter restarts at 0.
     */
    private void showAdOnChannelChange() {
        surface_view.stopPlayback();
        adMobUtil.showAd();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, 0);
    }

    private void getChannelInfo() {
        // The current channel must be non-null. Only the first entry's description is shown. A
        // failure or non-200 status toasts extra_data instead.
        braradexViewModel.getChannelInfoObservable(surface_view.getCurrentPlayingChannel().channel_number).observe(this, channel_info_object -> {
            if (channel_info_object != null) {
                if (channel_info_object.isSuccessful()
                        && channel_info_object.status_code == 200) {
                    if (channel_info_object.response_object.size() > 0) {
                        for (int i = 0; i < channel_info_object.response_object.size(); i++) {
                            String description_object = channel_info_object.response_object.get(i).description.trim();
                            if (i == 0) {
                                osd.program_description.setText(description_object);
                            }
                        }
                    }
                } else {
                    Utils.ToastMessage(channel_info_object.extra_data);
                }
            }
        });
    }

    /**
     * READ_PHONE_STATE is a runtime permission from API 23. When it is denied the agent is not
     * started here, and request code 1 tags the result.
     */
    private void checkPermissionInitializeNcg() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                initializeNcgAgent();
            }
        } else {
            initializeNcgAgent();
        }
    }

    private void sendExitLog() {
        // The exit log is sent at most once. The flag stays set while no channel is playing, so a
        // later call can still send it. The duration is in ms since activityStartTime.
        if (sendExitLog) {
            if (surface_view != null
                    && surface_view.getCurrentPlayingChannel() != null) {
                long timeTaken = System.currentTimeMillis() - activityStartTime;
                SendAnalyticsLogs.logExitLiveTv(surface_view.getCurrentPlayingChannel().title, timeTaken);
                sendExitLog = false;
            }
        }
    }

    public class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("live tv",
                    PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), osd.getCurrentProgram(),
                    "nativeplayer");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }

    }

    private void setAppropriateSideBar(List<ChannelCategoryObject> category_list) {
        // When the first category has id 666 it is passed over and the second row is selected. The
        // list must not be empty.
        if (category_list.get(0).id != 666) {
            side_bar.setSelection(0);
            side_bar_position = 0;
        } else {
            side_bar.setSelection(1);
            side_bar_position = 1;
        }
    }

    private void scrollToCertainPosition(int position, String source) {
        // -1 means no position to show. The scroll target runs up to two items ahead so the chosen
        // item is not at the edge. With 20 channels, 5 scrolls to 7, 18 to 19 and 19 to 19, while
        // 0 and 1 do not scroll.
        if (position != -1) {
            Log.e("PLAYER_ACTIVITY", String.valueOf(position));
            if (position == channels.size() - 1) {
                new_channel_carousel.scrollToPosition(position);
            } else if (position == channels.size() - 2) {
                new_channel_carousel.scrollToPosition(position + 1);
            } else if (position > 1 && position < channels.size() - 2) {
                new_channel_carousel.scrollToPosition(position + 2);
            }

            // Focus is set 100 ms later, after the scroll request.
            new Handler().postDelayed(() -> {
                channel_carousel_adapter.setFocusOnPosition(source);
            }, 100);
        }
    }

    /**
     * This holds the channel to play, a label for how the switch was made, and whether a prompt is
     * needed.
     */
    public class CustomVideoViewChangeChannel {
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

    private class ClosePlayerActivityAfterInActivity extends AsyncTask<Integer, Integer, Integer> {
        private long time1, time2;

        @Override
        protected void onPreExecute() {
            // The new alert or the older prompt is shown depending on
            // show_new_close_player_dialog, never reshowing one already up.
            if (!isFinishing()) {
                if (!show_new_close_player_dialog && close_player_prompt_dialog != null && !close_player_prompt_dialog.isShowing()) {
                    close_player_prompt_dialog.show();
                } else if (show_new_close_player_dialog && close_player_alert != null && !close_player_alert.isShowing()) {
                    close_player_alert.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            time1 = System.currentTimeMillis();
            // This spins until another path clears close_player or 30 whole seconds have passed,
            // measured by integer seconds.
            do {
                time2 = System.currentTimeMillis();
            } while (close_player
                    && (time2 - time1) / 1000 < 30);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                // The activity finishes only if nothing cleared close_player during the countdown
                // and the activity is not paused. Otherwise the countdown is re-armed below.
                if (close_player
                        && !activity_paused) {
                    if (surface_view.isPlaying()) {
                        surface_view.stopPlayback();
                    }
                    if (!show_new_close_player_dialog && close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
                        close_player_prompt_dialog.hide();
                    }
                    this_activity.finish();

                } else {
                    close_player = true;
                    // ACTIVITY_TIMEOUT is in seconds. The 30 s prompt countdown is subtracted, so
                    // 600 gives a 570000 ms wait and 600 s in total. A timeout under 30 gives a
                    // negative delay, which the Handler treats as already due.
                    closePlayerActivityAfterSpecificTime((PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000) - (30 * 1000));
                }
            }
        }

    }

    private boolean isNull(Object object) {
        return object == null;
    }
}
