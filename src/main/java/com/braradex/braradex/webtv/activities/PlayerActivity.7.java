package com.braradex.braradex.webtv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.leanback.widget.HorizontalGridView;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayChannelAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayGridView;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.epg.EpgBigScreen;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.EventCatchUp;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener,
        CatchUpRuler.DialogDismissListener {
    public Activity this_activity;
    /**
     * Static, so every instance shares this timer. Channel changes replace it and doPlayPause
     * schedules on it.
     */
    public static Timer MyTimer = new Timer();

    /**
     * Bundles a channel switch request: the target channel, how it was reached (for example
     * "MENU") and whether the pin prompt must be shown.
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

    /**
     * Views
     */
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    public CustomVideoView surface_view;
    protected Gallery ChannelGallery;
    public TwoWayGridView channels_gridview;
    public GridView wide_channels_gridview;
    public ListView side_bar;
    public LinearLayout grid_view_menu_layout;
    public ListView genresList;
    public int current_category_id;
    public boolean is_adult_content;
    private ProgressDialog progress_dialog_init;
    private ImageView pause_image_view;
    protected Animation grow;
    protected Animation shrink;
    private ImageView adult_channel_icon;
    private TextView adult_channel_name;
    CatchUpRuler catch_up_osd;
    private boolean show_new_carousel = false;
    private boolean shouldContinueLastChannel;
    protected HorizontalGridView new_channel_carousel;
    private ChannelAdapter channel_carousel_adapter;
    private ArrayList<TVChannelObject> channels;
    private boolean endlessScroll = false;

    protected TextView channelSwitcher;
    protected int side_bar_position;
    protected Animation slide_left_right_animation;
    protected Animation slide_right_left_animation;
    protected Animation standart_fade_in_animation;
    protected Animation standart_fade_out_animation;
    public OsdBox osd;
    public ImageView genre;
    public static ProgressDialog progress_dialog;
    private Button enter_btn;
    protected String pin;
    public Handler handler;
    protected Handler handler3;
    /**
     * Other Variables
     */
    private Dialog password_prompt_dialog; // dialog to enter pin code
    private int side_bar_category_id;
    private TextView date_;
    private List<ChannelCategoryObject> category_list;
    private ImageView logo_view;
    protected Runnable Dismiss_OSD_display;
    protected Runnable Dismiss_OSD_CatchUp;
    /**
     * Static flag set when catch-up playback is started from doPlayPause.
     */
    public static boolean osdCatchp = false;

    /**
     * Reports a live TV channel change with the previous channel, the way it was reached and the
     * time spent on it.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {
        String method;
        long channel_playtime;
        String current_channel;
        String prev_channel;

        SendLog(String last_channel_viewed_name, String menu, long channel_playtime, String current_channel) {
            method = menu;
            this.channel_playtime = channel_playtime;
            this.current_channel = current_channel;
            prev_channel = last_channel_viewed_name;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The name stays on the pooled worker thread after the task ends.
            Thread.currentThread().setName("SleepTask");
            // Sent off the UI thread. The player name and both "-1" values are fixed for this
            // screen.
            SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime,
                    current_channel, "nativeplayer", "-1", "-1");
            return 0;
        }
    }

    private void setEventListeners() {
        wide_channels_gridview.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (wide_channels_gridview.getSelectedItemPosition() != 0) {
                    if (wide_channels_gridview.getVisibility() != View.VISIBLE) {
                        if (side_bar_position > 0) {
                            side_bar.setSelection(side_bar_position);
                            if (side_bar.getChildAt(side_bar_position) != null)
                                side_bar.getChildAt(side_bar_position).setSelected(true);
                        } else {
                            side_bar.setSelection(0);
                            side_bar.getChildAt(0).setSelected(true);
                        }
                    }
                }
            }
        });
        wide_channels_gridview.setOnKeyListener(new View.OnKeyListener() {
            // cnt counts key releases while the selection sits in column 0, so that the LEFT press
            // that lands on column 0 does not also leave the grid. Moving from position 8 to 7
            // sets cnt to 1, and only the next LEFT release moves focus to the side bar.
            int cnt = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // x is the column of the selection. With the 7 columns set in
                // initializeStateVariables, position 15 gives x = 1 and position 14 gives x = 0.
                int x = wide_channels_gridview.getSelectedItemPosition() % wide_channels_gridview.getNumColumns();
                if (x == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && cnt == 1) {
                    side_bar.requestFocus();
                    wide_channels_gridview.clearFocus();
                    if (side_bar_position > 0) {
                        side_bar.setSelection(side_bar_position);
                        if (side_bar.getChildAt(side_bar_position) != null)
                            side_bar.getChildAt(side_bar_position).setSelected(true);
                    } else {
                        side_bar.setSelection(0);
                        side_bar.getChildAt(0).setSelected(true);
                    }
                    cnt = 0;
                } else {
                    if (x == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_UP) {
                        cnt++;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (x == 0) {
                            cnt = 1;
                        } else {
                            cnt = 0;
                        }
                    }
                }
                // Returning false lets the grid still handle every key itself, so focus and
                // selection keep moving normally.
                return false;
            }
        });
        wide_channels_gridview.setOnItemClickListener((parent, v, position, id) -> {
            // The category browsed in the side bar becomes the current category only once a
            // channel is chosen from it.
            current_category_id = side_bar_category_id;
            refreshTwoWayGridView(current_category_id);
            setupCarousel();
            TwoWayChannelAdapter pca = (TwoWayChannelAdapter) wide_channels_gridview.getAdapter();
            TVChannelObject c = pca.getItem(position);

            TVChannelObject current = surface_view.getCurrentPlayingChannel();
            if ((c != null && current != null) && c.id != current.id) {
                // When the password entered matches the stored pin, the channel plays without
                // asking again. Otherwise show_prompt_dialog is true.
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "") {
                    // A cancelled java.util.Timer cannot schedule again, so a fresh one replaces
                    // it. This also stops the catch-up log task that doPlayPause scheduled on the
                    // shared static timer.
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(c, "MENU", false)).execute();
                } else {
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(c, "MENU", true)).execute();
                }
            }
            // The gallery and the carousel are both re-aligned to the playing channel's position
            // after a click.
            ChannelGalleryAdapter.setChannelPosition(surface_view.getCurrentPlayingChannel());
            ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());

            new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
            grid_view_menu_layout.setVisibility(View.GONE);

            // The log pairs the previous channel's name and play time, read from preferences, with
            // the title of the newly chosen channel.
            new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "menu", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), c.title).execute(0);
        });
        // One adapter instance is shared by the click and key listeners, so side bar positions
        // always index the same category list.
        final CategoryAdapter adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());

        side_bar.setOnItemClickListener((parent, v, position, id) -> {

            v.requestFocus();
            v.requestFocusFromTouch();
            // Only side_bar_category_id changes here. current_category_id stays as it was until a
            // channel in the grid is clicked.
            refreshMainMenuChannels(adapter.getItem(position).id);
            side_bar_category_id = adapter.getItem(position).id;
            side_bar_position = position;
        });
        side_bar.setOnKeyListener((v, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // Perform action on key press
                int position = ((ListView) v).getSelectedItemPosition();
                side_bar_position = position;
                refreshMainMenuChannels(adapter.getItem(position).id);
                side_bar_category_id = adapter.getItem(position).id;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.wide_channels_gridview.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // DOWN returns false so the list still moves its own selection.
                this.wide_channels_gridview.clearFocus();
                return false;
            }
            return false;
        });
        side_bar.setAdapter(adapter);
        side_bar.requestFocus();
        setAppropriateSideBar(category_list);
    }

    private class CheckPassword extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("CheckPassword");

            // pin is only overwritten when a pin is stored. Otherwise it keeps its previous value.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PIN)) {
                pin = PrefsHelper.getInstance().getString(BraradexCacheKey.PIN, "");
            }
            return "";
        }

        @Override
        protected void onPostExecute(String pincode_from_db) {
            Intent passwordIntent = new Intent();
            passwordIntent.setClass(PlayerActivity.this, PasswordActivity.class);
            passwordIntent.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password)); // put string extra
            startActivity(passwordIntent);
        }
    }

    /**
     * used to display the password prompt dialog
     */
    private void showPasswordPromptDialog(TVChannelObject channel_temp, String acess_way) {
        // on mobile the pin is asked in PasswordActivity, otherwise in the prompt dialog
        if (Utils.isMobile()) {

            new CheckPassword().execute("");
        } else {
            try {
                // The icon is read from an app-private file named after the icon URL. Any failure
                // to open or decode it falls back to the placeholder.
                Drawable icon = Drawable.createFromStream(openFileInput(TVChannelObject.getFilename(channel_temp.icon_url)), "Image");
                if (icon == null) {
                    adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
                } else {
                    adult_channel_icon.setBackground(icon);
                }
            } catch (Exception e) {
                adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
            }
            adult_channel_name.setText(channel_temp.title);
            enter_btn.requestFocus();
            enter_btn.requestFocusFromTouch();

            if (!password_prompt_dialog.isShowing()) {

                if (password_prompt_dialog != null) {

                    password_prompt_dialog.show();
                    toggleOSD(false);
                    Thread.currentThread().setName("PinDialog");
                }
            }
        }
    }

    private Runnable swithChannelWithNumber;

    protected void switchChannelWithNumberControl() {

        handler.removeCallbacks(swithChannelWithNumber);
        // Each call restarts the 2.5 s wait, so the switch runs 2500 ms after the last digit.
        // Digits at 0 s and 1 s switch at 3.5 s.
        handler.postDelayed(swithChannelWithNumber, 2500L);
    }

    private void findAllViews() {
        surface_view = (CustomVideoView) findViewById(R.id.surface_view);
        channels_gridview = findViewById(R.id.channels_gridview);
        wide_channels_gridview = (GridView) findViewById(R.id.wide_channels_gridview);
        side_bar = (ListView) findViewById(R.id.side_bar);
        grid_view_menu_layout = (LinearLayout) findViewById(R.id.grid_view_menu_layout);
        pause_image_view = findViewById(R.id.pause_image_view);

        channelSwitcher = (TextView) findViewById(R.id.channelSwitcher);
        date_ = findViewById(R.id.date_);

        logo_view = findViewById(R.id.tibo_logo);
        if (!Utils.isMobile()) {
            date_ = findViewById(R.id.date_);
        }
    }

    private void loadAnimations() {
        standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
        standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);
        slide_left_right_animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
        slide_right_left_animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_left);
        grow = AnimationUtils.loadAnimation(this, R.anim.grow);
        grow.setInterpolator(new DecelerateInterpolator());
        shrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
        shrink.setInterpolator(new DecelerateInterpolator());
    }

    private void initializeStateVariables() {
        this_activity = this;
        // Adult channels are included when the preference has never been set.
        is_adult_content = PrefsHelper.getInstance().getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
        progress_dialog = null;
        shouldContinueLastChannel = getIntent().getBooleanExtra("should_continue_last_channel", false);

        // The column count here is what the grid key listener uses to find column 0.
        if (wide_channels_gridview != null) wide_channels_gridview.setNumColumns(7);
        side_bar_category_id = 0;
        // set dd and month names
        if (date_ != null && Utils.dd_MMMM_yyy != null) {
            date_.setText(Utils.dd_MMMM_yyy.format(Calendar.getInstance().getTime()));
        }
        // "-" is the default returned when no logo URL is stored, and it selects the bundled logo.
        if (logo_view != null && utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
            logo_view.setImageResource(R.drawable.logo_menu_mago);
        } else if (logo_view != null) {
            try {
                String logo_path = PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-");
                // The substring keeps the leading "/", so ".../logo.png" gives "/logo.png", which
                // File resolves inside the files directory. A path without "/" makes substring(-1)
                // throw, and the catch falls back to the bundled logo.
                String logo_name = logo_path.substring(logo_path.lastIndexOf("/"));
                File f = new File(getApplicationContext().getFilesDir(), logo_name);
                String path = f.getAbsolutePath();
                Bitmap b = BitmapFactory.decodeFile(path);
                BitmapDrawable logo_bitmap_drawable = new BitmapDrawable(getResources(), b);
                logo_view.setImageDrawable(logo_bitmap_drawable);
            } catch (Exception e) {
                logo_view.setImageResource(R.drawable.logo_menu_mago);
            }
        }
    }

    private void initializeAdapters() {
        if (show_new_carousel) {
            channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        } else {
            // Both grids are filled with the same channel query, filtered by the adult setting,
            // and differ only in item layout.
            TwoWayChannelAdapter tca = new TwoWayChannelAdapter(this, R.layout.channel_item_old, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            TwoWayChannelAdapter pca = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            channels_gridview.setAdapter(tca);
            wide_channels_gridview.setAdapter(pca);
        }
    }

    public void displayEpg() {
        Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
        Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
        grid_view_menu_layout.setVisibility(View.GONE);
        if (genresList != null) {
            genresList.setVisibility(View.GONE);
        }
        if (Utils.isMobile()) {
            Intent epg = new Intent();
            epg.setClass(this, EpgMobileGridActivity.class);
            // On mobile an existing EPG activity is brought to the front rather than stacked
            // again. The big-screen EPG is started with no history, so it leaves the back stack
            // when the user moves on.
            epg.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            epg.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            // Both EPG variants need a playing channel, because its number is read here.
            epg.putExtra("CURRENT_CHANNEL_NUMBER", surface_view.getCurrentPlayingChannel().channel_number);
            startActivity(epg);
        } else {
            Intent epg = new Intent();
            epg.setClass(this, EpgBigScreen.class);
            epg.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            epg.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            epg.putExtra("CURRENT_CHANNEL_NUMBER", surface_view.getCurrentPlayingChannel().channel_number);
            startActivity(epg);
        }
    }

    public void displayInfo() {

        if (osd.description_linear_layout.getVisibility() == View.GONE) {
            getChannelInfo();
            osd.description_linear_layout.setVisibility(View.VISIBLE);
            osd.info_button.setBackgroundResource(R.drawable.icon_description_close);
        } else {
            osd.info_button.setBackgroundResource(R.drawable.info_new);
            osd.description_linear_layout.setVisibility(View.GONE);
            osd.program_description.setText("");
        }
        handler.removeCallbacks(Dismiss_OSD_display);
        // Opening or closing the description both restart the 10 s countdown before the OSD is
        // dismissed.
        handler.postDelayed(Dismiss_OSD_display, 10000L);
    }

    /**
     * The background work is empty. onPostExecute then hides the OSD on the UI thread unless the
     * activity is finishing.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }


    public void doPlayPause() {
        // Restarts the catch-up timer count before the periodic logging begins.
        catch_up_osd.setkTimer(0);
        // Both the first run and each repeat come after 5 * 60 * 1000 = 300000 ms, so catch-up is
        // logged every five minutes until MyTimer is cancelled.
        MyTimer.schedule(catch_up_osd.new myLogg(), 5 * 60 * 1000L, 5 * 60 * 1000L);
        catch_up_osd.startLogCatchupTimer("nativeplayer");
        osdCatchp = true;
        catch_up_osd.catchup_Pressed = false;
        EventBus.getDefault().post(new EventCatchUp("event"));
        progress_dialog_init = new ProgressDialog(this);
        if (progress_dialog_init == null || !progress_dialog_init.isShowing()) {
            progress_dialog_init.setMessage(getString(R.string.loadingCatchUp));
            progress_dialog_init.setCancelable(true);
            progress_dialog_init.show();
        }
        if (catch_up_osd.getVisibility() == View.VISIBLE) {
            catch_up_osd.setVisibility(View.GONE);
        } else {
            osd.setVisibility(View.GONE);
            Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            if (Utils.isMobile()) {
                if (genresList.getVisibility() == View.VISIBLE) {
                    genresList.startAnimation(slide_right_left_animation);
                    // The listener is attached after the animation starts. Because the animation
                    // object is a shared field, this listener stays on it for later runs too.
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
            }
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            // Every opening of the catch-up OSD restarts its 12 s auto-dismiss. Hiding it through
            // the branch above does not reschedule it.
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000L);
            catch_up_osd.requestFocus();
        }
    }

    /**
     * Same pattern as Dismiss_OSD_display, applied to the catch-up OSD.
     */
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
}
