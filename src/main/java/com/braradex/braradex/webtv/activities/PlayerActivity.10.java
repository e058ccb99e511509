package com.braradex.braradex.webtv.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import androidx.leanback.widget.HorizontalGridView;
import com.framework.utilityframe.utility.utility;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2LocalWebServer;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapper;
import com.braradex.braradex.webtv.util.AdMobUtil;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Live TV player screen. It loads the channel list, resolves each channel's stream URL (token,
 * auth or DRM) and hands it to the video view.
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    public static ProgressDialog progress_dialog;
    public static boolean osdCatchp = false;
    public boolean is_adult_content;
    public OsdBox osd;
    private boolean shouldContinueLastChannel;
    public CustomVideoView surface_view;
    public int current_category_id;
    public ListView genresList;
    protected HorizontalGridView new_channel_carousel;
    protected Animation grow;
    private ProgressDialog progress_dialog_init;
    private TVChannelObject first_channel;
    private long last_key_time;
    private int last_channel_event;
    private String last_token_url;
    private String last_token;
    private boolean adult_zone;
    String adult_channel_access_way;
    private TVChannelObject adult_channel;
    private Dialog password_prompt_dialog;
    private TVChannelObject adult_channel_to_play;
    private ImageView pause_image_view;
    private AdMobUtil adMobUtil;
    private TVChannelObject channel_after_admob;
    private String channel_url_after_admob;
    private String access_way_after_admob;
    private Ncg2SdkWrapper mNcgSdkWrapper;
    private Ncg2LocalWebServer ncgLocalWebServer;
    protected Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    private ArrayList<TVChannelObject> channels;

    /**
     * Arguments for one PlayChannel run: the channel, how playback was triggered, and whether a
     * pin prompt may be shown.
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
     * The background step builds the stream URL and updates the adult-zone state. onPostExecute
     * updates the UI and starts playback on the main thread.
     */
    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {

        ServerResponseObject token;
        TVChannelObject channel;
        TVChannelObject current_channel;
        String access_way;
        String channel_url;
        int pos;
        Boolean show_prompt_dialog;

        @Override
        protected String doInBackground(CustomVideoViewChangeChannel... customVideoViewChangeChannels) {
            boolean get_token = false;
            channel = customVideoViewChangeChannels[0].channel;
            access_way = customVideoViewChangeChannels[0].access_way;
            show_prompt_dialog = customVideoViewChangeChannels[0].show_prompt_dialog;
            // Only the first character of the trimmed token field is checked, so any value
            // starting with '1' marks the channel as needing a fetched token.
            if (channel.token.trim().toLowerCase(Locale.getDefault()).toCharArray()[0] == '1') {
                // A new token is fetched only when the token URL differs from the last one used or
                // more than 10 seconds (10000 ms) have passed since last_key_time; otherwise the
                // cached last_token is reused.
                if (!channel.token_url.equals(last_token_url) || (System.currentTimeMillis() - last_key_time) > 10000) {
                    get_token = true;
                }
            }
            Thread.currentThread().setName("PlayChannel");
            channel_url = "";

            if(channel.drm_platform.equals("none") || channel.drm_platform.isEmpty()){
                if (get_token) {
                    // The URL is recorded before the request, so a failed fetch for this URL is
                    // not retried just because the URL changed; only the time condition can
                    // trigger another fetch.
                    last_token_url = channel.token_url;
                    try {
                        HashMap<String, String> httpRequestParameters = MakeWebRequests.httpRequestParameters(Global.getTokenTimestamp());
                        Response<ServerResponseObject> response = new RetrofitHelper().apiService().postLiveTvToken(last_token_url, httpRequestParameters).execute();
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            // last_token outlives this task, so later calls that skip the fetch,
                            // and rate-limited ones, append this same value.
                            last_token = response.body().extra_data.trim();
                            channel_url = channel.stream_url + last_token;
                        } else {
                            // Unless the response is a 429, channel_url stays empty here, and
                            // onPostExecute then shows the no-stream toast.
                            token = new ServerResponseObject();
                            token.extra_data = "";

                            // on rate limiting, reuse the last token
                            if (response != null && response.code() == 429)
                                channel_url = channel.stream_url + last_token;
                        }
                    } catch (Exception e) {
                        token = new ServerResponseObject();
                        token.extra_data = "";
                        e.printStackTrace();
                    }

                    if (channel.encryption.equals("1")) {
                        channel_url += "&&auth=" + Utils.getAuth();
                    }
                } else if (!get_token) {
                    // Channels whose token flag is not set also take this branch and get the last
                    // fetched token appended.
                    channel_url = channel.stream_url + last_token;
                } else if(channel.encryption.equals("1")) {
                    channel_url = channel.stream_url + "?auth=" + Utils.getAuth();
                }
            } else {
                if(mNcgSdkWrapper != null) {

                    String playUrl = channel.stream_url;
                    String pallyToken = Global.pallyTok;
                    // The thread policy is relaxed so the license request below may use the
                    // network from this thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                    StrictMode.setThreadPolicy(policy);

                    String userName = "";
                    // If decryption fails, the license request goes out with an empty user name.
                    try {
                        userName = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED,""),
                                PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mNcgSdkWrapper.getNcgAgent().acquireLicenseByToken("examplecustomer", userName, "YOUR_SITE_ID", pallyToken,
                                "https://license.pallycon.com/ri/licenseManager.do", true);
                        // Playback uses the local server's URL, not the raw stream URL. If license
                        // acquisition throws, channel_url stays empty.
                        channel_url = ncgLocalWebServer.addHttpLiveStreamUrlForPlayback(playUrl, true);

                    } catch (Ncg2Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A pin-protected channel outside the adult zone is remembered for the password
            // prompt. Any other channel resets adult_zone to its own protection flag, so switching
            // to an unprotected channel leaves the zone.
            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone) {
                adult_channel = channel;
                adult_channel_to_play = channel;
                adult_channel_access_way = access_way;
            } else {
                adult_zone = utility.stringCompareIgnoreCase(channel.pin_protected, "true") ? true : false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The start time is taken before any branching, so it is set even when nothing ends up
            // playing.
            if(surface_view!=null)
                surface_view.setStartTime(System.nanoTime());

            // Catch-up/OSD path: it clears overlays and dialogs, updates the carousel and saved
            // state, then plays or prompts. The else branch only starts the stream.
            if (osdCatchp) {
                osdCatchp = false;
                if (new_channel_carousel.getVisibility() == View.VISIBLE)
                    new_channel_carousel.setVisibility(View.GONE);
                if (!PlayerActivity.this.isFinishing()) {
                    Utils.setViewGoneWithAnimation(pause_image_view, grow);
                    if (password_prompt_dialog != null && password_prompt_dialog.isShowing()) {
                        password_prompt_dialog.dismiss();
                    }
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                    }
                    if (surface_view != null) {
                        if (Utils.isMobile() && genresList.getVisibility() == View.VISIBLE) {
                            genresList.setVisibility(View.GONE);
                        }
                        if (access_way.contains("Carousel click and genres list")) {
                            // the category id follows the prefix and one separator character
                            pos = Integer.parseInt(access_way.substring(31));
                            // For the prefix "Carousel click and genres list" (30 characters), a
                            // separator and "12", substring(31) yields "12". A non-numeric tail
                            // throws NumberFormatException.
                            current_category_id = pos;
                            refreshMainMenuChannels(current_category_id);
                            setupCarousel();
                        }
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                        surface_view.setCurrentPlayingChannel(channel);
                        osd.setCurrent_playing_channel(channel);
                        // The prompt appears only for a protected channel outside the adult zone
                        // when the caller allowed it; the channel is saved as last viewed before
                        // prompting.
                        if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                            showPasswordPromptDialog(channel, "PlayChannel");
                        } else {
                            PasswordActivity.password_entered = "";
                            // The OSD is hidden only when the channel number differs from the last
                            // one played.
                            if (last_channel_event != channel.channel_number) {
                                toggleOSD(false);
                            }
                            if (channel_url != null && !utility.stringCompareIgnoreCase(channel_url, "")) {

                                surface_view.start(channel, channel_url, access_way);
                                osd.setElapsedMillis(surface_view.getElapsedMillis());
                            } else {
                                Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                            }
                            ChannelGalleryAdapter.setChannelPosition(channel);
                            surface_view.setCurrentPlayingChannelPosition(ChannelGalleryAdapter.getChannelPosition());
                            ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
                            new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                            }
                            last_channel_event = channel.channel_number;
                        }
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                        }

                        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                        // ACTIVITY_TIMEOUT is in seconds; the activity closes 30 s early, e.g. 120
                        // gives 120*1000-30000 = 90000 ms.
                        closePlayerActivityAfterSpecificTime(PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                    }
                }
                osdCatchp = false;
            } else {
                // Without the OSD flag, the stream starts only for a channel different from
                // current_channel, or for any pin-protected one.
                if (current_channel == null || current_channel != null && current_channel.id != channel.id || utility.stringCompareIgnoreCase(channel.pin_protected, "true")) {
                    if (!PlayerActivity.this.isFinishing()) {
                        if (surface_view != null) {
                            // A protected channel still plays here once inside the adult zone or
                            // when no prompt was requested.
                            if (!utility.stringCompareIgnoreCase(channel.pin_protected, "true") || adult_zone || !show_prompt_dialog) {
                                if (channel_url == null || utility.stringCompareIgnoreCase(channel_url, "")) {
                                    Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                                } else {
                                    // The interstitial appears only when the counter is exactly 8
                                    // and an ad is loaded. The channel, URL and access way are
                                    // stashed so playback can resume after the ad. Otherwise the
                                    // counter grows by one and playback starts at once.
                                    if ((adMobUtil != null && adMobUtil.getmInterstitialAd() != null) && PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) == 8 && adMobUtil.getmInterstitialAd().isLoaded()) {
                                        channel_after_admob = channel;
                                        channel_url_after_admob = channel_url;
                                        access_way_after_admob = access_way;
                                        showAdOnChannelChange();

                                    } else {
                                        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);
                                        surface_view.start(channel, channel_url, access_way);
                                        osd.setElapsedMillis(surface_view.getElapsedMillis());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public class pallyconAction extends TimerTask {
        @Override
        public void run() {
          // TimerTask runs on the timer's thread, so the toast is posted to the UI thread.
          PlayerActivity.this.runOnUiThread(() -> {
              Toast.makeText(PlayerActivity.this,"Ju lutem prisni",Toast.LENGTH_LONG).show();
          });
        }
    }

    /**
     * Loads views, state and the channel list, then picks the first channel to play. Playback
     * starts only if loading succeeded and the activity is not finishing.
     */
    private class InitializeActivity extends AsyncTask<Integer, Integer, Integer> {

        int channel_to_play;
        ArrayList channelNumbers;
        TVChannelObject playing_channel;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until channel loading finishes.
            progress_dialog_init = new ProgressDialog(PlayerActivity.this);
            progress_dialog_init.setMessage(getString(R.string.downloading));
            progress_dialog_init.setCancelable(false);
            progress_dialog_init.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Thread.currentThread().setName("InitializeActivityTask");

            findAllViews();

            initializeStateVariables();

            loadAnimations();
            // Category 0 means all channels; any other value filters by that category.
            channels = current_category_id == 0 ? DatabaseQueries.getAllObjectChannels(is_adult_content)
                    : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

            channelNumbers = new ArrayList();
            for (int i = 0; i < channels.size(); i++) {
                channelNumbers.add(channels.get(i).channel_number);
            }

            try {
                if (current_category_id == 0) {
                    first_channel = DatabaseQueries.getFirstChannel(is_adult_content,0);
                } else {
                    first_channel = DatabaseQueries.getFirstChannel(is_adult_content,current_category_id);
                }

                if (first_channel != null) {
                    channel_to_play = first_channel.channel_number;

                    // The first channel is the default. The last viewed channel wins only when
                    // continuing is enabled and the category is 0, or its genre matches the
                    // current category. The YESNET client always starts at the first channel.
                    if (PrefsHelper.getInstance().isSet(BraradexCacheKey.LAST_CHANNEL_VIEWED)) {
                        // A non-numeric saved value throws here; the outer catch then returns -1.
                        int last_channel_viewed = Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED));
                        if (shouldContinueLastChannel && current_category_id == 0) {
                            channel_to_play = last_channel_viewed;
                        } else if (Utils.isClient(Client.YESNET)) {
                            channel_to_play = first_channel.channel_number;
                        } else if (shouldContinueLastChannel && (DatabaseQueries.getChannelByNumber(last_channel_viewed) != null &&
                                current_category_id == Integer.valueOf(DatabaseQueries.getChannelByNumber(last_channel_viewed).genre_id))) {
                            channel_to_play = last_channel_viewed;
                        } else {
                            channel_to_play = first_channel.channel_number;
                        }
                    }
                }

                // If the lookup fails or finds nothing, playback falls back to the first channel.
                try {
                    if (DatabaseQueries.getChannelByNumber(channel_to_play) != null) {
                        playing_channel = DatabaseQueries.getChannelByNumber(channel_to_play);
                    } else {
                        playing_channel = first_channel;
                    }
                } catch (Exception e) {
                    playing_channel = first_channel;
                }

                // A pin-protected start channel is replaced by the first channel unless a
                // scheduled pin-protected open was requested. That flag is reset once consumed, so
                // it applies to one launch only.
                if (playing_channel != null) {
                    if (utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && !GCMinfoActivity.openScheduledPinProtected) {
                        playing_channel = first_channel;
                    } else if (GCMinfoActivity.openScheduledPinProtected) {
                        GCMinfoActivity.openScheduledPinProtected = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // -1 reports failure to onPostExecute, which then skips listeners, adapters and
                // playback.
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (!PlayerActivity.this.isFinishing()) {
                if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
                    progress_dialog_init.dismiss();
                }
                if (integer == -1) {
                    // The error toast is suppressed while the app is in the background.
                    if (!isApplicationSentToBackground(PlayerActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.errorgettingchannels) + " #1", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setEventListeners();
                    initializeAdapters();
                    setPasswordPromptDialog();
                    if (playing_channel != null) {
                        // The initial channel starts with access way "MAIN_MENU", and the password
                        // prompt is allowed.
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(playing_channel, "MAIN_MENU", true));
                    }
                }
            }
        }
    }
}
