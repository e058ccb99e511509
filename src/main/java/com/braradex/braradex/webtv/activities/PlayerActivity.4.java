package com.braradex.braradex.webtv.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.leanback.widget.HorizontalGridView;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.JosefinSansText.JosefinSansTextRegular;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayChannelAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayGridView;
import com.braradex.braradex.webtv.channelMenu.LiveTvChannelMenuActivity;
import com.braradex.braradex.webtv.dashboard.LocalImageAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {
    protected HorizontalGridView new_channel_carousel;
    protected Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;

    protected Animation standart_fade_out_animation;
    protected Animation standart_fade_in_animation;

    public ListView genresList;

    private int lastPos;
    private View last_view;
    public Button last_channel_icon;
    public int last_width;
    public int last_height;

    CatchUpRuler catch_up_osd;

    public LinearLayout grid_view_menu_layout;
    public GridView wide_channels_gridview;
    public static Timer MyTimer = new Timer();
    public Handler handler;

    public OsdBox osd;

    public ListView side_bar;
    private LocalImageAdapter cover_image_adapter;
    public TwoWayGridView channels_gridview;
    public int current_category_id;
    private ArrayList<TVChannelObject> channels;
    public DisplayMetrics metrics;

    protected int side_bar_position;

    private boolean show_new_carousel;
    private boolean show_new_channel_menu;

    private boolean adult_zone;

    List<TVChannelObject> channel_list;

    private int side_bar_category_id;

    public boolean is_adult_content;
    protected String pin;

    public CustomVideoView surface_view;

    protected Runnable Dismiss_OSD_display;

    /**
     * show_prompt_dialog is true when the PIN has not been matched. access_way names what
     * triggered the change, e.g. "Carousel click".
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

    public class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("live tv", PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), osd.getCurrentProgram(), "nativeplayer");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    private Runnable GetServerTime;

    /**
     * Runs on the UI thread after an empty background step, so the OSD is hidden on the UI thread.
     * Skipped once the activity is finishing so no view is animated during teardown.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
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

    // Sets the server time to the local device time, also when that fails
    class GetServerTime extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("GetServerTime");
            try {
                server_time_utc.setTime(Calendar.getInstance().getTime());
                return Utils.RESPONSE_OK;
            } catch (Exception e) {
                server_time_utc.setTime(Calendar.getInstance().getTime());
                return Utils.RESPONSE_ERROR;
            }
        }
    }

    public void setupCarouselAnimation(AdapterView<?> arg0, View view, int arg2, long arg3, String tag) {
        ChannelGalleryAdapter.getPlayingChannelPosition();

        ChannelGallery.getSelectedItemPosition();

        int w = view.getWidth();
        int h = view.getHeight();
        Button channel_icon = (Button) view.findViewById(R.id.channel_icon);
        JosefinSansTextRegular channel_name = (JosefinSansTextRegular) view.findViewById(R.id.channel_name);
        int baseIconWidth = channel_icon.getLayoutParams().width;
        int baseIconHeight = channel_icon.getLayoutParams().height;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int mWidth = metrics.widthPixels;
        if (Utils.isBox() || Utils.isSmartTv()) {
            try {
                // On box and TV the previously selected item is shrunk back to 200 px wide.
                // last_view and last_channel_icon are null on the first call, and the catch
                // absorbs that.
                this.last_view.setLayoutParams(new Gallery.LayoutParams(200, getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));
                // The old icon is reset to the current item's base size, which assumes all items
                // share one icon size.
                last_channel_icon.setLayoutParams(new LinearLayout.LayoutParams(baseIconWidth, baseIconHeight));
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The focused item grows to 280 px and its icon by 1.2, e.g. 100x60 becomes 120x72.
            view.setLayoutParams(new Gallery.LayoutParams(280, getResources().getInteger(R.integer.livetv_old_carosuel_row_height_focused)));
            channel_icon.setLayoutParams(new LinearLayout.LayoutParams((int) (baseIconWidth * 1.2), (int) (baseIconHeight * 1.2)));

        }

        if (Utils.isMobile()) {
            // lastPos starts at 0, so a first selection at position 0 is not enlarged on mobile.
            if (this.lastPos != arg2) {

                try {
                    // The previous item is restored to the current item's size before growth.
                    this.last_view.setLayoutParams(new Gallery.LayoutParams(w, h));
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Growth depends on screen width: +100 px from 2000, +55 from 1400 to 1999, else
                // +35. A 150x150 item on a 1080 px wide screen becomes 185x185.
                if (mWidth >= 2000) { //huge screens
                    w = w + 100;
                    h = h + 100;
                    view.setLayoutParams(new Gallery.LayoutParams(w, h));
                } else if (mWidth >= 1400 && mWidth < 2000) { // bigger screens
                    w = w + 55;
                    h = h + 55;
                    view.setLayoutParams(new Gallery.LayoutParams(w, h));
                } else { // smaller screens
                    w = w + 35;
                    h = h + 35;
                    view.setLayoutParams(new Gallery.LayoutParams(w, h));


                }

            }

        }

        // Stored so the next selection can shrink this item back.
        this.last_view = view;
        this.lastPos = arg2;
        last_channel_icon = channel_icon;
        last_width = baseIconWidth;
        last_height = baseIconHeight;

        // Both calls are needed: the second also takes focus in touch mode.
        ChannelGallery.requestFocus();
        ChannelGallery.requestFocusFromTouch();

    }

    public void setupCarouselListeners() {
        // Listeners only apply to the old Gallery carousel.
        if (!show_new_carousel) {

            ChannelGallery.setOnItemClickListener((parent, v, position, id) -> {
                if(ChannelGallery.getVisibility() == View.VISIBLE){
                    ChannelGallery.setVisibility(View.GONE);
                }


                if(grid_view_menu_layout!=null &&ChannelGallery!=null&&osd!=null){
                    if(grid_view_menu_layout.getVisibility()!= View.VISIBLE){
                        if(ChannelGallery.getVisibility()!=View.VISIBLE){


                        }

                    }
                }
                int selected_position = position;

                TVChannelObject temp = ((LiveTvGalleryImageAdapter) ChannelGallery.getAdapter()).getItem(selected_position);
                TVChannelObject currentPlayingChannel = surface_view.getCurrentPlayingChannel();

                if ((temp != null && currentPlayingChannel != null)) {
                    // Clicking the channel that is already playing does nothing, not even the
                    // screen log.
                    if (temp.id != currentPlayingChannel.id) {

                        // The prompt is skipped only when the entered password is non-empty and
                        // matches the PIN ignoring case; otherwise the channel change asks for it.
                        if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {
                            if (Utils.isMobile()) {
                                if (genresList.getVisibility() == View.VISIBLE) {
                                    // A cancelled java.util.Timer cannot schedule again, so a new
                                    // one replaces it. MyTimer is static, so this also cancels
                                    // tasks scheduled by other instances.
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    // On mobile with the genres list open, the access label
                                    // carries the side bar category id, e.g. "Carousel click and
                                    // genres list 7".
                                    new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click and genres list " + side_bar_category_id, false)).execute();
                                } else {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click", false)).execute();
                                }
                            } else {
                                MyTimer.cancel();
                                MyTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click", false)).execute();
                            }
                        } else {
                            if (Utils.isMobile()) {
                                if (genresList.getVisibility() == View.VISIBLE) {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click and genres list " + side_bar_category_id, true)).execute();
                                } else {
                                    MyTimer.cancel();
                                    MyTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click", true)).execute();
                                }
                            } else {
                                MyTimer.cancel();
                                MyTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(temp, "Carousel click", true)).execute();
                            }

                        }


                        // Logged after the change is started. The background task reads the last
                        // viewed channel name, "" when none is stored.
                        SendScreenLog sscreen = new SendScreenLog();
                        sscreen.execute(position);

                    }
                }
            });

            // Returning true consumes every key event, so the gallery never handles keys itself.
            ChannelGallery.setOnKeyListener((v, keyCode, event) -> {
                return true;
            });

            ChannelGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private int pos = PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0);

                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
                    setupCarouselAnimation(arg0, view, arg2, arg3, "onItemSelect");

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        }

    }

    private void refreshMainMenuChannels(int category_id) {
        // Category 0 means all channels, still filtered by is_adult_content.
        if (category_id == 0) {
            channel_list = DatabaseQueries.getAllObjectChannels(is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list, channels_gridview);
            wide_channels_gridview.setAdapter(twowayapdapter);

        } else {
            channel_list = DatabaseQueries.getAllObjectChannels(category_id, is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list, channels_gridview);
            wide_channels_gridview.setAdapter(twowayapdapter);

        }

        // Each refresh starts the menu at its first channel.
        wide_channels_gridview.setSelection(0);
    }

    private void refreshTwoWayGridView(int category_id) {
        cover_image_adapter = new LocalImageAdapter();
        Typeface myriad_style = Typeface.createFromAsset(this.getAssets(), "MyriadPro-Light.ttf");
        getResources();
        // The category is stored so toggleMainMenu reloads the same one.
        current_category_id = category_id;
        mainMenuFontStyle(myriad_style);
        if (category_id == 0) {
            channel_list = DatabaseQueries.getAllObjectChannels(is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.channel_item_old, channel_list, channels_gridview);
            channels_gridview.setAdapter(twowayapdapter);


        } else {
            channel_list = DatabaseQueries.getAllObjectChannels(category_id, is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.channel_item_old, channel_list, channels_gridview);
            channels_gridview.setAdapter(twowayapdapter);


        }

    }

    protected void toggleTwoWayChannelListMenu() {

        if (show_new_carousel) {
            // getCurrentPlayingChannel() is read on every pass and must not be null here.
            for (TVChannelObject temp : channels) {
                if (temp.id == surface_view.getCurrentPlayingChannel().id) {
                    int pos = channels.indexOf(temp);
                    if (pos != -1) {
                        new_channel_carousel.setSelectedPosition(channels.indexOf(temp));
                    }

                    break;
                }
            }

            Utils.setViewVisibleWithAnimation(new_channel_carousel, standart_fade_in_animation);
            catch_up_osd.setVisibility(View.GONE);
            setupCarouselListeners();
            new_channel_carousel.requestFocus();
            new_channel_carousel.requestFocusFromTouch();
        } else {
            ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
            Utils.setViewVisibleWithAnimation(ChannelGallery, standart_fade_in_animation);

            setupCarouselListeners();
            ChannelGallery.requestFocus();
        }
    }

    public void toggleMainMenu() {
    	
    	// Every overlay is hidden first so the menu never opens on top of the carousel, catch-up
    	// bar or OSD.
    	if (ChannelGallery.getVisibility() == View.VISIBLE)
    		Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);   
    	
    	if (catch_up_osd.getVisibility() == View.VISIBLE)
    		Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);   
       
    	
    	if (new_channel_carousel.getVisibility()== View.VISIBLE)
    		Utils.setViewGoneWithAnimation(new_channel_carousel, standart_fade_out_animation);        

    	if (osd.getVisibility() == View.VISIBLE) 
    		Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
    	
    	    	
        if (!show_new_channel_menu) {
            if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                grid_view_menu_layout.setVisibility(View.GONE);
            } else {
                
            	grid_view_menu_layout.setVisibility(View.VISIBLE);
                // The later request wins, so focus ends on the channel grid while the side bar
                // still gets its saved selection.
                side_bar.requestFocus();
                wide_channels_gridview.requestFocus();
                side_bar.setSelection(side_bar_position);
                refreshMainMenuChannels(current_category_id);
                // Listeners are set again each time the menu opens, after the adapter is replaced.
                setEventListeners();

            }
        } else {
            Intent hh = new Intent(PlayerActivity.this, LiveTvChannelMenuActivity.class);
            hh.putExtra("isAdult", is_adult_content);
            // The extra keys must match those read by LiveTvChannelMenuActivity, spelling
            // included.
            hh.putExtra("currentCategort", current_category_id);
            // NO_HISTORY leaves the menu activity off the back stack once the user leaves it.
            // setFlags replaces any flags set before.
            hh.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(hh);


        }
    }


    /**
     * Same as toggleMainMenu, but only the OSD is hidden, without animation.
     */
    public void toggleMainMenu1() {
        if (!show_new_channel_menu) {
            osd.setVisibility(View.GONE);
            if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                grid_view_menu_layout.setVisibility(View.GONE);
            } else {

                grid_view_menu_layout.setVisibility(View.VISIBLE);
                side_bar.requestFocus();
                wide_channels_gridview.requestFocus();
                side_bar.setSelection(side_bar_position);
                refreshMainMenuChannels(current_category_id);
                setEventListeners();

            }
        } else {
            osd.setVisibility(View.GONE);
            Intent hh = new Intent(PlayerActivity.this, LiveTvChannelMenuActivity.class);
            hh.putExtra("isAdult", is_adult_content);
            hh.putExtra("currentCategort", current_category_id);
            hh.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(hh);


        }
    }

    public void toggleOSD(boolean firsttime) {

        if (surface_view != null) {

            if (surface_view.getCurrentPlayingChannel() != null) {
                if (ChannelGallery.getVisibility() != View.VISIBLE) {
                    if (new_channel_carousel.getVisibility() != View.VISIBLE) {
                        if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
                            // Outside the adult zone a PIN-protected channel is swapped for the
                            // channel stored under PLAYING_CHANNEL (number 100 when none is
                            // stored). The player keeps its channel if that lookup finds nothing,
                            // but the OSD is given the result even when it is null.
                            TVChannelObject temp1 = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 100));
                            if (temp1 != null) {
                                surface_view.setCurrentPlayingChannel(temp1);
                            }
                            osd.setCurrent_playing_channel(temp1);
                        }


                        // Removing before posting keeps at most one pending server-time task,
                        // however often the OSD is toggled.
                        handler.removeCallbacks(GetServerTime);
                        handler.post(GetServerTime);
                        osd.setupOsdData(firsttime);

                        // A PIN-protected channel outside the adult zone never shows the OSD; any
                        // pending dismiss is replaced by one that runs at once.
                        if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
                            osd.setVisibility(View.GONE);

                            handler.removeCallbacks(Dismiss_OSD_display);
                            handler.postDelayed(Dismiss_OSD_display, 0);
                        } else {
                            if (osd.getVisibility() != View.VISIBLE) {
                                Utils.setViewVisibleWithAnimation(osd, standart_fade_in_animation);
                                refreshGenreListLayout();
                                if (catch_up_osd.getVisibility() == View.VISIBLE)
                                    catch_up_osd.setVisibility(View.GONE);

                                // Every toggle restarts the 10000 ms (10 s) auto-hide, so the OSD
                                // stays up 10 s after the last call.
                                handler.removeCallbacks(Dismiss_OSD_display);
                                handler.postDelayed(Dismiss_OSD_display, 10000);
                            } else {
                                handler.removeCallbacks(Dismiss_OSD_display);
                                handler.postDelayed(Dismiss_OSD_display, 10000);
                            }
                        }
                    }
                }
            }
        }


    }


}
