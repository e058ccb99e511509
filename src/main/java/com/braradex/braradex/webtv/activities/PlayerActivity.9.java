package com.braradex.braradex.webtv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.leanback.widget.HorizontalGridView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.CatchUpRuler.RuleView;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.CatchUpStreamObject;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    /**
     * Static, so one dialog reference is shared by every PlayerActivity instance. Each dismiss is
     * guarded by a null and isShowing check.
     */
    public static ProgressDialog progress_dialog;
    /**
     * Static flag shared across instances. It gates the live-channel switch in PlayChannel.
     */
    public static boolean osdCatchp = false;
    protected Gallery ChannelGallery;
    protected HorizontalGridView new_channel_carousel;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    public String logChannel;
    public boolean fromCall;
    public ListView genresList;
    public OsdBox osd;
    public int current_category_id;
    CatchUpRuler catch_up_osd;
    int channelNumber;
    public String timeStart;
    protected Animation grow;
    public Activity this_activity;
    public boolean is_adult_content;
    public CustomVideoView surface_view;
    private ImageView pause_image_view;
    private boolean adult_zone;


    private TVChannelObject get_channel_object;
    private int last_channel_event;
    private ArrayList<TVChannelObject> channels;
    private ChannelAdapter channel_carousel_adapter;
    private ServerResponseObject<EpgObject> channel_epg;
    private Dialog password_prompt_dialog;
    private boolean endlessScroll;

    /**
     * Bundles the arguments for PlayChannel: the target channel, how the switch was triggered, and
     * whether a PIN prompt may be shown.
     */
    public class CustomVideoViewChangeChannel {
        protected TVChannelObject channel;
        protected Boolean show_prompt_dialog;
        protected String access_way;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }



    /**
     * Resolves the catch-up stream URL off the UI thread, logs the change, and optionally appends
     * a token. onPostExecute then starts playback.
     */
    public class PlayCatchUpStream extends AsyncTask<String, String, String> {
        String channel_url, token_url;
        boolean tokenflag;
        ServerResponseObject token;
        ServerResponseObject<CatchUpStreamObject> catchupResponse;

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("PlayCatchUpStream");
            try {
                DatabaseQueries database = new DatabaseQueries();

                // Defaults to channel 1 when no playing channel has been saved.
                int channel_number = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                get_channel_object = database.getChannelByNumber(channel_number);
                get_channel_object = Utils.getRandomLocalVideo(get_channel_object, true);
                // The start time and the fixed suffix "-9000.m3u8" are appended to the channel's
                // base URL. For example, base ".../ch/" with timeStart "1234" becomes
                // ".../ch/1234-9000.m3u8".
                get_channel_object.stream_url = get_channel_object.stream_url + timeStart + "-9000.m3u8";

                HashMap<String, String> get_parameters = MakeWebRequests.httpRequestParameters();

                // The request sends the channelNumber field. The preference value read above only
                // selects get_channel_object.
                get_parameters.put("channelNumber", "" + channelNumber);
                get_parameters.put("timestart", "" + timeStart);

                catch_up_osd.startCatchupLoadTimer();

                catch_up_osd.startCatchupLoadTimer();
                // An unset change method is logged as "touch/air mouse". It is cleared again after
                // logging, so the next change without an explicit method gets the same default.
                if (catch_up_osd.getChangeMethod() == null) {

                    catch_up_osd.setChangeMethod("touch/air mouse");
                }
                SendAnalyticsLogs.logCatchupChange(catch_up_osd.getChangeMethod(), catch_up_osd.getChannelName(), "nativeplayer", catch_up_osd.getProgramName(catch_up_osd.getHelperVar()), timeStart, catch_up_osd.getProgramId(catch_up_osd.getHelperVar()));
                catch_up_osd.setChangeMethod(null);

                if (!Utils.getLocalContent()) {
                    ANResponse response = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_stream")
                            .setUserAgent(System.getProperty("http.agent"))
                            .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                            .addBodyParameter(get_parameters)
                            .setTag("CatchUpStream")
                            .setPriority(Priority.HIGH)
                            .build()
                            .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                log.i("CatchUpStream timeTakenInMillis : " + timeTakenInMillis);
                                log.i("CatchUpStream bytesSent : " + bytesSent);
                                log.i("CatchUpStream bytesReceived : " + bytesReceived);
                                log.i("CatchUpStream isFromCache : " + isFromCache);
                            })
                            .executeForJSONObject();


                    if (response.isSuccess()) {
                        Type catchupType = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
                        }.getType();

                        GsonBuilder builder = new GsonBuilder();
                        Gson catchup_gson = builder.create();
                        catchupResponse = catchup_gson.fromJson(String.valueOf(response.getResult()), catchupType);


                        if (catchupResponse != null) {
                            if (catchupResponse.response_object.size() > 0) {
                                System.out.println("my catch up try : " + catchupResponse);
                                // When several stream objects come back, the values from the last
                                // one win.
                                for (CatchUpStreamObject catchUpStreamObject : catchupResponse.response_object) {
                                    channel_url = catchUpStreamObject.streamurl;
                                    token_url = catchUpStreamObject.token_url;
                                    tokenflag = catchUpStreamObject.token;
                                }
                                // With the token flag set, a second request fetches the token. Its
                                // trimmed extra_data is appended to the stream URL. On failure or
                                // exception extra_data is empty and channel_url keeps its value.
                                if (tokenflag) {
                                    try {
                                        HashMap<String, String> token_parameters = MakeWebRequests.httpRequestParameters();

                                        ANResponse getToken = AndroidNetworking.post(token_url)
                                                .setUserAgent(System.getProperty("http.agent"))
                                                .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                                                .addBodyParameter(token_parameters)
                                                .setTag("getToken")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                                    log.i("getToken timeTakenInMillis : " + timeTakenInMillis);
                                                    log.i("getToken bytesSent : " + bytesSent);
                                                    log.i("getToken bytesReceived : " + bytesReceived);
                                                    log.i("getToken isFromCache : " + isFromCache);
                                                })
                                                .executeForJSONObject();

                                        if (getToken.isSuccess()) {

                                            Type tokenType = new TypeToken<ServerResponseObject>() {
                                            }.getType();

                                            GsonBuilder builder_token = new GsonBuilder();
                                            Gson token_gson = builder_token.create();
                                            token = token_gson.fromJson(String.valueOf(getToken.getResult()), tokenType);
                                            channel_url = channel_url + token.extra_data.trim();
                                        } else {
                                            token = new ServerResponseObject();
                                            token.extra_data = "";
                                        }
                                    } catch (Exception e) {
                                        token = new ServerResponseObject();
                                        token.extra_data = "";
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    } else {
                        // On a failed catch-up request channel_url stays null, so onPostExecute
                        // does not start playback.
                        channel_epg = null;
                    }
                } else {
                    // With local content there is no catch-up request. The channel's own URL and
                    // token settings are used directly.
                    channel_url = get_channel_object.stream_url;
                    token_url = get_channel_object.token_url;
                    // The token flag is the first character of the trimmed, lower-cased token
                    // string, and only '1' requests a token. An empty string throws here and lands
                    // in the outer catch. channel_url is already set by then, so playback still
                    // starts without a token.
                    if (get_channel_object.token.trim().toLowerCase().toCharArray()[0] == '1') {
                        try {
                            HashMap<String, String> token_parameters = MakeWebRequests.httpRequestParameters();

                            ANResponse getToken = AndroidNetworking.post(token_url)
                                    .setUserAgent(System.getProperty("http.agent"))
                                    .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                                    .addBodyParameter(token_parameters)
                                    .setTag("getToken")
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                        log.i("getToken timeTakenInMillis : " + timeTakenInMillis);
                                        log.i("getToken bytesSent : " + bytesSent);
                                        log.i("getToken bytesReceived : " + bytesReceived);
                                        log.i("getToken isFromCache : " + isFromCache);
                                    })
                                    .executeForJSONObject();

                            if (getToken.isSuccess()) {
                                Type tokenType = new TypeToken<ServerResponseObject>() {
                                }.getType();
                                GsonBuilder builder_token = new GsonBuilder();
                                Gson token_gson = builder_token.create();
                                token = token_gson.fromJson(String.valueOf(getToken.getResult()), tokenType);
                                channel_url = channel_url + token.extra_data.trim();
                            } else {
                                token = new ServerResponseObject();
                                token.extra_data = "";
                            }
                        } catch (Exception e) {
                            token = new ServerResponseObject();
                            token.extra_data = "";
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                // After any exception, playback in onPostExecute depends only on whether
                // channel_url was already set.
                channel_epg = null;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the UI thread. Playback starts only when both the channel and a stream URL
            // were resolved.
            if (get_channel_object != null && channel_url != null) {
                long actualTimeMillis;
                int pointerX = (int) catch_up_osd.startX;
                int scroll = RuleView.horizontalScrollView.getScrollX();

                // Despite its name, this value is a pixel position: the pointer x plus the ruler's
                // horizontal scroll offset. It is used as the lookup key for the programme name
                // and id. For example, startX 120 with scroll 480 gives 600.
                actualTimeMillis = pointerX + scroll;

                if (surface_view != null) {
                    surface_view.setProgramForLog(catch_up_osd.getProgramName((int) actualTimeMillis));
                    surface_view.setProgramIdLog(catch_up_osd.getProgramId((int) actualTimeMillis));
                    surface_view.start(get_channel_object, channel_url, "MAIN_MENU");
                    // The OSD's elapsed time is read from the view right after start, so the two
                    // agree from the first frame.
                    osd.setElapsedMillis(surface_view.getElapsedMillis());
                }
            }
        }
    }

    /**
     * Sends the catch-up screen-view log off the UI thread, since the analytics call may block.
     */
    public class SendScreenLogCatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("catchup", PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), osd.getCurrentProgram(), "nativeplayer");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Same as SendScreenLogCatchUp, but for the live TV screen.
     */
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

    /**
     * Logs a live channel change off the UI thread with the previous channel, the method and the
     * play time. The last two arguments are always "-1".
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {
        String current_channel, method, prev_channel;
        long channel_playtime;

        SendLog(String prev_channel, String method, long channel_playtime, String current_channel) {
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
        protected void onPostExecute(Integer result) {
        }
    }

    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {
        TVChannelObject current_channel;
        String channel_url;
        CustomVideoViewChangeChannel param;
        ServerResponseObject token;
        String access_way;
        TVChannelObject channel;
        Boolean show_prompt_dialog;
        int pos;

        /**
         * All channel-switch work runs in this constructor, on whatever thread creates the task.
         * It touches views throughout, so the task must be constructed on the UI thread.
         */
        public PlayChannel(CustomVideoViewChangeChannel... customVideoViewChangeChannels) {
            // Cleanup before playing the new channel
            osd.description_linear_layout.setVisibility(View.GONE);
            osd.info_button.setBackgroundResource(R.drawable.info_new);

            osd.program_description.setText("");
            osd.program_description.setScrollY(0);

            // Stopping playback and clearing the URI before the switch leaves no stream from the
            // previous channel running. Toggling visibility re-shows the view in its reset state.
            if (surface_view != null) {
                surface_view.stopPlayback();
                surface_view.setVideoURI(null);
                surface_view.setVisibility(View.GONE);
                surface_view.setVisibility(View.VISIBLE);
            }

            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }

            // Only the first argument is used. Calling with no arguments throws
            // ArrayIndexOutOfBoundsException.
            param = customVideoViewChangeChannels[0];
            channel = Utils.getRandomLocalVideo(param.channel, false);
            logChannel = channel.title;
            access_way = param.access_way;

            // A numeric-key switch to a channel outside the filtered category drops the filter.
            // The carousel is then rebuilt over all channels. Because current_category_id is set
            // to 0 first, the conditional always loads the unfiltered list.
            if (access_way.equals("NUMRA") && current_category_id != 0) {
                if (current_category_id != Integer.valueOf(channel.genre_id)) {
                    current_category_id = 0;
                    channels = (current_category_id == 0) ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
                    channel_carousel_adapter = new ChannelAdapter(this_activity, channels, endlessScroll, current_category_id);
                    for (int counter = 0; counter < channels.size(); counter++) {
                        // This matches the channel that is still playing, because
                        // setCurrentPlayingChannel for the new channel only runs further down.
                        if (channels.get(counter).channel_number == surface_view.getCurrentPlayingChannel().channel_number) {
                            channel_carousel_adapter.setSelectedPosition(counter);
                            new_channel_carousel.requestLayout();
                            break;
                        }
                    }

                    new_channel_carousel.setAdapter(channel_carousel_adapter);
                }
            }

            show_prompt_dialog = param.show_prompt_dialog;

            channel_url = channel.stream_url;

            osd.setLogChannel(channel.title);

            if (surface_view != null) {
                if (surface_view.getCurrentPlayingChannel() != null) {
                    current_channel = surface_view.getCurrentPlayingChannel();
                }
            }


            // While osdCatchp is set the live-channel switch is skipped entirely.
            if (osdCatchp == false) {

                osd.setFromCall(true);
                osdCatchp = false;
                /**
                 * only try to play that channel if it is different from
                 * the one that is already playing
                 */
                if (current_channel == null || (current_channel != null && current_channel.id != channel.id) || utility.stringCompareIgnoreCase(channel.pin_protected, "true")) {
                    if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                        new_channel_carousel.setVisibility(View.GONE);
                    }

                    // D-pad up/down switches keep the OSD on screen while zapping. Every other
                    // access way hides it.
                    if (!access_way.equals("KEYCODE_DPAD_UP") && !access_way.equals("KEYCODE_DPAD_DOWN")) {
                        osd.setVisibility(View.GONE);
                    }
                    if (!isFinishing()) {
                        Utils.setViewGoneWithAnimation(pause_image_view, grow);

                        if (password_prompt_dialog != null) {
                            if (password_prompt_dialog.isShowing()) {
                                password_prompt_dialog.dismiss();
                            }
                        }
                        if (progress_dialog != null) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                            }
                        }

                        if (surface_view != null) {
                            if (Utils.isMobile()) {
                                if (genresList.getVisibility() == View.VISIBLE) {
                                    genresList.setVisibility(View.GONE);
                                }
                            }
                            if (access_way.contains("Carousel click and genres list")) {
                                // The prefix "Carousel click and genres list" is 30 characters, so
                                // substring(31) skips it plus one separator character and parses
                                // the rest as the category id. For example, a trailing "5" selects
                                // category 5. Anything non-numeric after the separator throws
                                // NumberFormatException.
                                pos = Integer.parseInt(access_way.substring(31));
                                current_category_id = pos;
                                refreshMainMenuChannels(current_category_id);
                                setupCarousel();

                            }

                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                            surface_view.setCurrentPlayingChannel(channel);

                            osd.setCurrent_playing_channel(channel);

                            // The prompt is shown only for a PIN-protected channel outside the
                            // adult zone when the caller asked for it. LAST_CHANNEL_VIEWED is
                            // written first, so the choice is recorded even if the prompt is
                            // cancelled.
                            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                                showPasswordPromptDialog(channel, "PlayChannel");
                            } else {
                                // Outside the prompt path the remembered password is cleared.
                                PasswordActivity.password_entered = "";
                                // The OSD is toggled only when the channel number differs from the
                                // last completed switch, so repeat selections do not flash it.
                                if (last_channel_event != channel.channel_number) {
                                    fromCall = true;
                                    toggleOSD(false);
                                }
                                ChannelGalleryAdapter.setChannelPosition(channel);
                                surface_view.setCurrentPlayingChannelPosition(ChannelGalleryAdapter.getChannelPosition());

                                ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
                                new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());

                                if (progress_dialog != null) {
                                    if (progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                    }
                                }

                                last_channel_event = channel.channel_number;
                            }

                            if (progress_dialog != null) {
                                if (progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                }
                            }

                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);

                            // ACTIVITY_TIMEOUT is stored in seconds. The close is scheduled 30 s
                            // before it ends; for example, 300 s gives 300000 - 30000 = 270000 ms.
                            int timeOut = (PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0)) * 1000;
                            closePlayerActivityAfterSpecificTime(timeOut - 30000);

                        }
                    }
                }


            }
            // After any switch attempt the OSD is toggled, except when the catch-up ruler is
            // showing while the OSD is hidden.
            if (osdCatchp == false) {
                if (!(catch_up_osd.getVisibility() == View.VISIBLE && osd.getVisibility() != View.VISIBLE)) {
                    if (osdCatchp == false) {
                        toggleOSD(false);
                    }
                }
            }
        }
    }
}
