package com.braradex.braradex.webtv.activities;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.leanback.widget.HorizontalGridView;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import java.util.Timer;

/**
 * Live TV player screen. Handles key presses for the on-screen display, channel gallery,
 * catch-up panel and channel switching.
 */
public class PlayerActivity extends CustomActivity implements
        GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    protected TextView channelSwitcher;
    protected int side_bar_position;

    public boolean is_adult_content;
    protected String pin;

    public OsdBox osd;
    CatchUpRuler catch_up_osd;

    public CustomVideoView surface_view;

    public ImageView genre;
    public ListView genresList;
    public LinearLayout grid_view_menu_layout;

    protected Gallery ChannelGallery;

    protected HorizontalGridView new_channel_carousel;
    protected Animation standart_fade_in_animation, standart_fade_out_animation, slide_right_left_animation;
    public Handler handler;
    protected Handler handler3;
    protected Runnable Dismiss_OSD_display;
    protected Runnable Dismiss_OSD_CatchUp;

    public int current_category_id;
    /**
     * Static and shared across instances; it is replaced, never reused, after every cancel.
     */
    public static Timer MyTimer = new Timer();
    private long last_key_time;

    /**
     * A static catch-up mode flag, shared by all instances; it changes how enter and back behave.
     */
    public static boolean osdCatchp = false;

    /**
     * Arguments for one PlayChannel run: the target channel, the key name that caused the change,
     * and whether the pin prompt dialog must be shown.
     */
    public class CustomVideoViewChangeChannel{
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

    /**
     * Sends one channel-change analytics record off the UI thread. The arguments are fixed at
     * construction, so values read from preferences are those at the time of the key press.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer>{
        String method;
        long channel_playtime;
        String current_channel;
        String prev_channel;

        SendLog(String prev_channel, String method, long channel_playtime, String current_channel){
            this.method = method;
            this.channel_playtime = channel_playtime;
            this.current_channel = current_channel;
            this.prev_channel = prev_channel;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "nativeplayer", "-1", "-1");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {

        }
    }

    /**
     * The background step only names the thread; the work happens in onPostExecute on the UI
     * thread. The isFinishing check keeps it from animating views of an activity that is closing.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (!isFinishing()) {
                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    /**
     * This follows the same pattern as the OSD dismissal, applied to the catch-up ruler.
     */
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (!isFinishing()) {
                Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.i("onKeyDown: " + event.getAction() + " " + event.getKeyCode() + " " + event);

        // Every key press restarts the 12 s auto-hide of the catch-up ruler, so it stays up while
        // keys keep coming.
        handler3.removeCallbacks(Dismiss_OSD_CatchUp);
        handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);

        // Back closes only the topmost layer per press, in this order: main menu, channel gallery,
        // carousel, catch-up ruler, OSD, genre list. Only when none is open does it leave the
        // activity. Back is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If any of these four views is null, the layer checks are skipped and back leaves at
            // once.
            if (grid_view_menu_layout != null && osd != null && ChannelGallery != null && new_channel_carousel != null) {
                if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                    grid_view_menu_layout.setVisibility(View.GONE);
                } else if (ChannelGallery.getVisibility() == View.VISIBLE) {
                    Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
                    ChannelGallery.setVisibility(View.GONE);
                    refreshGenreListLayout();
                } else if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                    Utils.setViewGoneWithAnimation(new_channel_carousel, standart_fade_out_animation);
                    // On YESNET mobile the genre list is closed directly; elsewhere the layout is
                    // refreshed instead.
                    if (Utils.isClient(Client.YESNET) && Utils.isMobile()) {
                        if (genresList.getVisibility() == View.VISIBLE) {
                            genresList.setVisibility(View.GONE);
                            // The genre icon is dimmed to 25% whenever its list closes.
                            genre.setAlpha((float) 0.25);
                            genresList.setSelection(side_bar_position);
                        }
                    } else {
                        refreshGenreListLayout();
                    }
                } else {
                    if (catch_up_osd.getVisibility() == View.VISIBLE) {
                        Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                        return true;
                    } else if (osd.getVisibility() == View.VISIBLE) {
                        Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                        refreshGenreListLayout();
                    } else if (genresList != null && genresList.getVisibility() == View.VISIBLE) {
                        genresList.setVisibility(View.GONE);
                        genre.setAlpha((float) 0.25);
                        genresList.setSelection(side_bar_position);
                    } else {
                        // MyTimer is static and outlives this activity. In catch-up mode it is
                        // cancelled and replaced before finishing, so no task scheduled on it runs
                        // afterwards.
                        if (osdCatchp) {
                            MyTimer.cancel();
                            MyTimer = new Timer();
                        }

                        finish();
                    }
                }
            } else {
                finish();
            }
            return true;
        } else {
            // On mobile every key except back gets the default handling; everything below is for
            // remote-control input.
            if (Utils.isMobile()) {
                return super.onKeyDown(keyCode, event);
            } else {
                // While the OSD buttons are shown, left and right move between them and push the
                // OSD auto-hide back to 10 s.
                if (osd.getVisibility() == View.VISIBLE && osd.osd_buttons.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                    handler.removeCallbacks(Dismiss_OSD_display);
                    handler.postDelayed(Dismiss_OSD_display, 10000);
                    return super.onKeyDown(keyCode, event);
                }

                // The key is consumed even when the menu cannot be toggled because a view is null.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
                    if (ChannelGallery != null && osd != null && grid_view_menu_layout != null) {
                        toggleMainMenu();
                    }
                    return true;

                } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 186) && !osdCatchp) {
                    // Outside catch-up mode, enter shows the OSD only when neither the main menu
                    // nor the channel gallery is visible. The key is consumed either way.
                    if (grid_view_menu_layout != null && ChannelGallery != null && osd != null) {
                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
                            toggleOSD(true);
                        }
                    }

                    return true;

                } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && osdCatchp && catch_up_osd.getVisibility() != View.VISIBLE) {
                    // In catch-up mode, enter opens the ruler only while it is hidden; once it is
                    // visible, enter reaches the default handling.
                    catch_up_osd.updatetv();
                    Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                    if (genresList != null) {
                        if (genresList.getVisibility() == View.VISIBLE) {
                            // The genre list slides out, and it is hidden with the icon dimmed
                            // only when the slide animation ends.
                            genresList.startAnimation(slide_right_left_animation);
                            slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    genresList.setVisibility(View.GONE);
                                    genre.setAlpha((float) 0.25);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                    }
                    catch_up_osd.requestFocus();

                    return true;

                } else if (catch_up_osd.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // While the catch-up ruler is up, the arrows are kept inside it. At each edge
                    // the key is swallowed, and focus is moved by hand between the day row, the
                    // go-to-live button and the side arrows. Every handled path restarts the 12 s
                    // auto-hide. Here, left is swallowed on the leftmost controls.
                    if ((catch_up_osd.goToLive.isFocused() || catch_up_osd.day7.isFocused() || catch_up_osd.left2.isFocused())) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    // Right is swallowed on the rightmost controls.
                    if ((catch_up_osd.goToLive.isFocused() || catch_up_osd.getToday().isFocused() || catch_up_osd.right2.isFocused())) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    if (catch_up_osd.day1.isFocused() || catch_up_osd.day2.isFocused() || catch_up_osd.day3.isFocused() || catch_up_osd.day4.isFocused() || catch_up_osd.day5.isFocused() || catch_up_osd.day6.isFocused() || catch_up_osd.day7.isFocused() || catch_up_osd.getToday().isFocused()) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && Utils.isClient(Client.NPLAY)) {
                            catch_up_osd.setFocusedButton();
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    if (catch_up_osd.goToLive.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // With no selected-day buttons, down from go-to-live moves to right1 if
                        // right1 is visible; with some, setFocusedButton decides. Otherwise the
                        // key falls through to the default focus search.
                        if (catch_up_osd.listOfSelectedDayButtons.size() == 0 && catch_up_osd.right1.getVisibility() == View.VISIBLE) {
                            catch_up_osd.right1.requestFocus();
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        } else if (catch_up_osd.listOfSelectedDayButtons.size() != 0) {
                            catch_up_osd.setFocusedButton();
                            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    } else {
                        if (catch_up_osd.right1.isFocused() || catch_up_osd.left1.isFocused() || catch_up_osd.left2.isFocused() || catch_up_osd.right2.isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                // Up from a side arrow goes to go-to-live when no day button is
                                // selected; otherwise setFocusedButton decides.
                                if (catch_up_osd.listOfSelectedDayButtons.size() == 0) {
                                    catch_up_osd.goToLive.requestFocus();
                                    handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                    handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                    return true;
                                } else {
                                    catch_up_osd.setFocusedButton();
                                    handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                    handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                    return true;
                                }
                            }
                        }
                        if (catch_up_osd.day4.isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                catch_up_osd.left1.requestFocus();
                                handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                        if (catch_up_osd.getToday().isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                catch_up_osd.right2.requestFocus();
                                handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                        // Left on the first selected-day button and right on the last are
                        // swallowed.
                        if (catch_up_osd.listOfSelectedDayButtons.size() != 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && catch_up_osd.listOfSelectedDayButtons.get(0).isFocused()) {
                                handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && catch_up_osd.listOfSelectedDayButtons.get(catch_up_osd.listOfSelectedDayButtons.size() - 1).isFocused()) {
                                handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                                handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                    }
                    handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                    handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                    return super.onKeyDown(keyCode, event);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // With the channel gallery showing, left and right only give it focus and are
                    // consumed. The checks below then change nothing, because the gallery is
                    // visible.
                    if (ChannelGallery.isShown()) {
                        setupCarouselListeners();
                        ChannelGallery.requestFocus();
                    } else if (new_channel_carousel.isShown()) {
                        setupCarouselListeners();
                        // The carousel takes focus only when focus is on the video view; super
                        // then moves the arrow within the carousel.
                        if (getCurrentFocus().getClass() == surface_view.getClass())
                            new_channel_carousel.requestFocus();

                        return super.onKeyDown(keyCode, event);
                    }
                    if (osd != null && osd.osd_buttons != null) {

                        // Left or right opens the two-way channel list only when the menu, the
                        // gallery and the catch-up ruler are all hidden and the OSD buttons are
                        // not fully shown. The OSD is hidden first. The key is consumed in every
                        // case.
                        if (grid_view_menu_layout != null && grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            if (osd.osd_buttons.getVisibility() != View.VISIBLE || osd.getVisibility() != View.VISIBLE) {
                                if (ChannelGallery.getVisibility() != View.VISIBLE) {
                                    if (catch_up_osd.getVisibility() == View.GONE) {
                                        osd.setVisibility(View.GONE);
                                        refreshGenreListLayout();
                                        toggleTwoWayChannelListMenu();
                                    }
                                }
                            }
                        }
                    }

                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (ChannelGallery.isShown()) {
                        setupCarouselListeners();
                        ChannelGallery.requestFocus();
                    } else if (new_channel_carousel.isShown()) {
                        setupCarouselListeners();
                        if (getCurrentFocus().getClass() == surface_view.getClass())
                            new_channel_carousel.requestFocus();

                        return super.onKeyDown(keyCode, event);
                    }

                    if (osd != null && osd.osd_buttons != null) {
                        if (grid_view_menu_layout != null && grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            if (osd.osd_buttons.getVisibility() != View.VISIBLE || osd.getVisibility() != View.VISIBLE) {
                                if (ChannelGallery.getVisibility() != View.VISIBLE) {
                                    if (catch_up_osd.getVisibility() == View.GONE) {
                                        osd.setVisibility(View.GONE);
                                        refreshGenreListLayout();
                                        toggleTwoWayChannelListMenu();
                                    }
                                }
                            }
                        }
                    }

                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // Search toggles the menu but is not consumed; it reaches super at the end.
                    toggleMainMenu();
                } else if (ChannelGallery != null && osd != null && channelSwitcher != null && grid_view_menu_layout != null && surface_view != null) {

                    // Channel and digit keys need all five views non-null; if any is null, they
                    // get the default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            // With nothing playing, the key is still consumed but does nothing.
                            if (surface_view.getCurrentPlayingChannel() == null) {
                                ;
                            } else {
                                TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);

                                // With no next channel in the category, nothing is played, but the
                                // log and LAST_CHANNEL_VIEWED_NAME below still record the current
                                // channel. The 800 ms check applies only when a next channel
                                // exists.
                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                } else {
                                    // Debounce: a step that arrives less than 800 ms after the
                                    // last accepted one goes to super and is ignored, and
                                    // last_key_time moves only on accepted steps. With keys at 0,
                                    // 500 and 900 ms, the 500 ms press is dropped and the 900 ms
                                    // press plays (900 - 0 >= 800).
                                    if (System.currentTimeMillis() - last_key_time < 800)
                                        return super.onKeyDown(keyCode, event);
                                    else
                                        last_key_time = System.currentTimeMillis();

                                    cancelChannelChangeByNumber();

                                    // && binds before ||, so this reads as (pin matches
                                    // password_entered and the password_entered check passes) or
                                    // the channel is not pin protected. Only then does the channel
                                    // play without the prompt dialog.
                                    if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "" || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                        // A cancelled java.util.Timer cannot schedule again, so
                                        // each cancel is paired with a fresh static Timer. Any
                                        // task still pending on the old one is dropped.
                                        MyTimer.cancel();
                                        MyTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false)).execute();
                                    } else {
                                        MyTimer.cancel();
                                        MyTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true)).execute();
                                        ChannelGallery.setVisibility(View.GONE);
                                    }
                                }
                                // The previous channel name is read from preferences while the
                                // SendLog arguments are built, before the next line overwrites it
                                // with the new title. Swapping the two lines would log the new
                                // channel as both previous and current.
                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Unlike up, down does nothing while the catch-up ruler is showing.
                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE && catch_up_osd.getVisibility() == View.GONE) {
                            if (surface_view.getCurrentPlayingChannel() == null) {
                                ;
                            } else {
                                TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);

                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                } else {
                                    if (System.currentTimeMillis() - last_key_time < 800)
                                        return super.onKeyDown(keyCode, event);
                                    else
                                        last_key_time = System.currentTimeMillis();

                                    cancelChannelChangeByNumber();
                                    if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "" || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                        MyTimer.cancel();
                                        MyTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", false)).execute();
                                    } else {
                                        MyTimer.cancel();
                                        MyTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", true)).execute();
                                        ChannelGallery.setVisibility(View.GONE);
                                    }
                                }

                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                        if (ChannelGallery.getVisibility() == View.VISIBLE)
                            ChannelGallery.setVisibility(View.GONE);

                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            if (surface_view.getCurrentPlayingChannel() == null) {
                                ;
                            } else {
                                TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);
                                // Unlike the DPAD keys, the page keys replay the current channel
                                // when there is no next one, and the 800 ms check always applies.
                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                }

                                if (System.currentTimeMillis() - last_key_time < 800)
                                    return super.onKeyDown(keyCode, event);
                                else
                                    last_key_time = System.currentTimeMillis();

                                cancelChannelChangeByNumber();
                                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "" || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    // Page up reports the same access way as DPAD_UP.
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false)).execute();
                                } else {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true)).execute();
                                    ChannelGallery.setVisibility(View.GONE);
                                }

                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                        if (ChannelGallery.getVisibility() == View.VISIBLE)
                            Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);

                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            if (surface_view.getCurrentPlayingChannel() == null) {
                                ;
                            } else {
                                TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                }

                                if (System.currentTimeMillis() - last_key_time < 800)
                                    return super.onKeyDown(keyCode, event);
                                else
                                    last_key_time = System.currentTimeMillis();

                                cancelChannelChangeByNumber();
                                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "" || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", false)).execute();
                                } else {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", true)).execute();
                                    ChannelGallery.setVisibility(View.GONE);
                                }

                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_F12) {
                        // F12 and F11 act and then still reach super.
                        displayEpg();
                    } else if (keyCode == KeyEvent.KEYCODE_F11) {
                        osd.checkAsFavorite();
                    } else
                        if (keyCode == KeyEvent.KEYCODE_1
                                || keyCode == KeyEvent.KEYCODE_2
                                || keyCode == KeyEvent.KEYCODE_3
                                || keyCode == KeyEvent.KEYCODE_4
                                || keyCode == KeyEvent.KEYCODE_5
                                || keyCode == KeyEvent.KEYCODE_6
                                || keyCode == KeyEvent.KEYCODE_7
                                || keyCode == KeyEvent.KEYCODE_8
                                || keyCode == KeyEvent.KEYCODE_9
                                || keyCode == KeyEvent.KEYCODE_0) {
                            // A digit closes only the first visible overlay, checked in this
                            // order: gallery, OSD, menu.
                            if (ChannelGallery.getVisibility() == View.VISIBLE) {
                                Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
                            } else if (osd.getVisibility() == View.VISIBLE) {
                                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                            } else if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                                grid_view_menu_layout.setVisibility(View.GONE);
                            }

                            if (channelSwitcher.getVisibility() != View.VISIBLE) {
                                channelSwitcher.setVisibility(View.VISIBLE);
                            }

                            // A fifth digit starts a new channel number
                            if (channelSwitcher.getText().toString().length() >= 4) {
                                // KEYCODE_0 to KEYCODE_9 are consecutive, with 0 just below 1, so
                                // this maps the key to its digit: KEYCODE_0 gives 0 and KEYCODE_7
                                // gives 7.
                                channelSwitcher.setText(String.valueOf(keyCode - KeyEvent.KEYCODE_1 + 1));
                            } else {
                                // Digits append, so "12" followed by 3 becomes "123".
                                channelSwitcher.setText(channelSwitcher.getText().toString() + String.valueOf(keyCode - KeyEvent.KEYCODE_1 + 1));
                            }

                            switchChannelWithNumberControl();
                            return true;
                        }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
