package com.braradex.braradex.webtv.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.framework.utilityframe.utility.utility;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.channelMenu.ChannelMenuFragment;
import com.braradex.braradex.webtv.channelMenu.LiveTvChannelMenuActivity;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.epg.EpgBigScreen;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.TopicSubscriber;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Live TV player screen. onResume reads the RUNNING_ACTIVITY preference to learn which screen the
 * user came back from, and acts on the result that screen left behind in static fields or
 * preferences.
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    protected String pin;
    protected Gallery ChannelGallery;
    public int current_category_id;
    public static Timer MyTimer = new Timer();
    public boolean is_adult_content;

    private boolean adult_zone;
    private boolean activity_paused;
    private ArrayList<TVChannelObject> channels;
    private TVChannelObject adult_channel_to_play;
    String adult_channel_access_way;
    public LinearLayout grid_view_menu_layout;
    public OsdBox osd;
    private boolean show_new_carousel;
    public CustomVideoView surface_view;

    private BroadcastReceiver broadcastReceiver;
    private EventBus bus;

    /**
     * Sends a "channel change" analytics record off the main thread. The record holds the old
     * channel, how the change was made, the old channel's play time and the new channel. No result
     * is used afterwards.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {


        String method;
        long channel_playtime;
        String current_channel;
        String prev_channel;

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
        protected void onPostExecute(Integer integer) {
        }
    }


    @Override
    public void onResume() {
        // Values for CustomVideoViewChangeChannel.show_prompt_dialog, telling the player whether
        // to ask for the PIN before playing.
        final Boolean DONT_SHOW_PIN_PROMPT_DIALOG = false;
        final Boolean SHOW_PIN_PROMPT_DIALOG = true;

        // These static navigation flags are reset on every resume of the player.
        DashboardActivity.defaultOrExo = true;
        DashboardActivity.fromEPGactivity = false;
        DashboardActivity.fromInfo = false;
        // Live TV push topics and their local broadcast are set up only on smart TVs and boxes.
        if(Utils.isSmartTv() || Utils.isBox()) {
            TopicSubscriber.getInstance().subscribeTo("live_tv");
            LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),
                    new IntentFilter("BROADCAST_LIVE_TV_FCM_NOTIFICATION")
            );
        }
        // The catch-up check comes before every other branch. The big-screen EPG marks a catch-up
        // request by writing its own class name with "CATCHUP" appended.
        if (EpgMobileGridActivity.openCatchUp || utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgBigScreen.class.getSimpleName() + "CATCHUP")) {
            goFromEpgToCachUp();
        } else {
            activity_paused = false;
            // PasswordActivity returns either the typed PIN or a command word ("exit", "previous",
            // "next") through the static password_entered.
            if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())) {
                if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                    if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                        // With no earlier channel to go back to, leaving the PIN prompt closes the
                        // player.
                        if (surface_view.getPreviousPlayingChannel() == null) {
                            finish();
                        } else {
                            surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                            osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                            // The SendLog arguments are read before the preferences are
                            // overwritten below, so prev_channel is still the old channel's name.
                            new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), surface_view.getCurrentPlayingChannel().title).execute(0);
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
                            // PLAYING_CHANNEL is stored as an int, while LAST_CHANNEL_VIEWED is
                            // stored as the same number turned into a string.
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + surface_view.getCurrentPlayingChannel().channel_number);
                            if(!show_new_carousel) toggleTwoWayChannelListMenu();
                        }
                    }
                } else if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {

                    // A cancelled java.util.Timer cannot schedule new tasks, so every channel
                    // change cancels the old timer and replaces it. The correct PIN also unlocks
                    // adult_zone, which later lets moves between PIN-protected channels skip the
                    // prompt.
                    MyTimer.cancel();
                    MyTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(adult_channel_to_play, adult_channel_access_way, DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                    adult_zone = true;
                    toggleOSD(false);
                    Toast.makeText(this, getString(R.string.passwordcorrect), Toast.LENGTH_SHORT).show();
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "previous")) {
                    // "previous" asks for the neighbour with the direction flag false and is
                    // tagged as DPAD_DOWN. If there is no neighbour, the current channel is played
                    // again.
                    TVChannelObject channel_x = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, this.current_category_id, false, this.is_adult_content);
                    if (channel_x == null) {
                        channel_x = surface_view.getCurrentPlayingChannel();
                    }


                    // The prompt is skipped when the entered text matches the PIN, or when the
                    // target channel is not PIN-protected.
                    if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "") || !utility.stringCompareIgnoreCase(channel_x.pin_protected, "true")) {

                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(channel_x, "KEYCODE_DPAD_DOWN", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                    } else {
                        MyTimer.cancel();
                        MyTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(channel_x, "KEYCODE_DPAD_DOWN", SHOW_PIN_PROMPT_DIALOG)).execute();
                    }
                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel_x.title).execute(0);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_x.title);
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "next")) {

                    // "next" is ignored while the grid menu is showing or when nothing is playing.
                    if (!(grid_view_menu_layout.getVisibility() == View.VISIBLE) && surface_view.getCurrentPlayingChannel() != null) {
                        TVChannelObject channel_x = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, this.current_category_id, true, this.is_adult_content);
                        if (channel_x == null) {
                            channel_x = surface_view.getCurrentPlayingChannel();
                        }

                        if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && PasswordActivity.password_entered != "") || !utility.stringCompareIgnoreCase(channel_x.pin_protected, "true")) {
                            MyTimer.cancel();
                            MyTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(channel_x, "KEYCODE_DPAD_UP", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            MyTimer.cancel();
                            MyTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(channel_x, "KEYCODE_DPAD_UP", SHOW_PIN_PROMPT_DIALOG)).execute();
                        }
                        new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel_x.title).execute(0);
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_x.title);
                    }

                } else {
                    // Any other text counts as a wrong PIN, and the prompt opens again.
                    Toast.makeText(this, getString(R.string.passwordwrong), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.setClass(this, PasswordActivity.class);
                    i.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                    startActivity(i);
                }
                surface_view.requestFocus();
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())) {
                // -1 means no pending click from the channel menu. It is reset right after it is
                // read so that a later resume does not replay it.
                if (ChannelMenuFragment.clicked_channel != -1) {
                    // We need to check out if the clicked channel is the current playing one or not
                    TVChannelObject check_channel = surface_view.getCurrentPlayingChannel();
                    TVChannelObject clicked_channel = DatabaseQueries.getChannelByNumber(ChannelMenuFragment.clicked_channel);
                    ChannelMenuFragment.clicked_channel = -1;

                    // Nothing happens if the clicked channel is the one already playing or cannot
                    // be found.
                    if (check_channel != null && clicked_channel != null && check_channel.id != clicked_channel.id) {
                        // The prompt is skipped only when both the current and the clicked channel
                        // are PIN-protected and the PIN was already accepted in this session.
                        if ((utility.stringCompareIgnoreCase(check_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(clicked_channel.pin_protected, "true") && adult_zone) {

                            MyTimer.cancel();
                            MyTimer = new Timer();
                            // A category of 0 or 666 is kept as it is. Any other category that
                            // differs from the clicked channel's genre falls back to 0.
                            // Integer.parseInt throws if genre_id is not numeric.
                            if (current_category_id != 0 && current_category_id != 666 && (current_category_id != Integer.parseInt(clicked_channel.genre_id))) {
                                current_category_id = 0;
                            }
                            // The carousel is rebuilt for the possibly changed category before
                            // playback starts.
                            setupCarousel();

                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Channel_menu", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            MyTimer.cancel();
                            MyTimer = new Timer();
                            if (current_category_id != 0 && current_category_id != 666 && (current_category_id != Integer.parseInt(clicked_channel.genre_id))) {
                                current_category_id = 0;
                            }
                            setupCarousel();
                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Channel_menu", SHOW_PIN_PROMPT_DIALOG)).execute();
                        }
                    }
                }
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgMobileGridActivity.class.getSimpleName())) {
                TVChannelObject check_channel = surface_view.getCurrentPlayingChannel();
                if (EpgMobileGridActivity.clicked_channel != null) {
                    // If nothing is playing, no channel is started here, but the list position
                    // below is still stored.
                    if (check_channel == null || EpgMobileGridActivity.clicked_channel.channel_number != check_channel.channel_number) {
                        if (check_channel != null) {
                            if ((utility.stringCompareIgnoreCase(check_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(EpgMobileGridActivity.clicked_channel.pin_protected, "true") && adult_zone) {
                                MyTimer.cancel();
                                MyTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(EpgMobileGridActivity.clicked_channel, "EPG_CLICK", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                            } else {
                                MyTimer.cancel();
                                MyTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(EpgMobileGridActivity.clicked_channel, "EPG_CLICK", SHOW_PIN_PROMPT_DIALOG)).execute();
                            }
                        }
                        // Channels are matched by title with no break, so with duplicate titles
                        // the last match sets LAST_CHANNEL_POSITION.
                        for (int i = 0; i < channels.size(); i++) {
                            if (EpgMobileGridActivity.clicked_channel.title.equals(channels.get(i).title)) {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, i);
                            }
                        }
                    }
                }
                // Cleared on every pass through this branch so that a stale click is never acted
                // on twice.
                EpgMobileGridActivity.clicked_channel = null;
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgBigScreen.class.getSimpleName())) {

                TVChannelObject check_channel = surface_view.getCurrentPlayingChannel();
                // The big-screen EPG hands back its choice through PLAYING_CHANNEL. If it is
                // unset, channel number 1 is looked up.
                TVChannelObject clicked_channel = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
                if (check_channel != null && clicked_channel != null) {
                    if (check_channel.channel_number != clicked_channel.channel_number) {
                        if ((utility.stringCompareIgnoreCase(check_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(clicked_channel.pin_protected, "true") && adult_zone) {

                            MyTimer.cancel();
                            MyTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "EPG_CLICK", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            MyTimer.cancel();
                            MyTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "EPG_CLICK", SHOW_PIN_PROMPT_DIALOG)).execute();
                        }
                        for (int i = 0; i < channels.size(); i++) {
                            if (clicked_channel.title.equals(channels.get(i).title)) {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, i);
                            }
                        }
                    }
                }
            }
        }
        // Focus is requested both before and after super.onResume.
        ChannelGallery.requestFocus();

        super.onResume();
        // The guard avoids registering the same subscriber twice over repeated resumes.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        ChannelGallery.requestFocus();
        // This is a one-shot flag, cleared before the notification's channel is handled.
        if(DashboardActivity.fromGcminfoactivity){
            DashboardActivity.fromGcminfoactivity = false;
            if (DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played)!=null) {
                // Here only category 0 is exempt from the reset, unlike the channel-menu branch,
                // which also keeps 666.
                if (current_category_id != 0 && (current_category_id != Integer.parseInt(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played).genre_id))) {
                    current_category_id = 0;
                    setupCarousel();
                    CustomVideoViewChangeChannel customVideoViewChangeChannel = new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played), "fromGCM", SHOW_PIN_PROMPT_DIALOG);
                    new PlayChannel(customVideoViewChangeChannel).execute();
                }else{
                    CustomVideoViewChangeChannel customVideoViewChangeChannel = new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played), "fromGCM", SHOW_PIN_PROMPT_DIALOG);
                    new PlayChannel(customVideoViewChangeChannel).execute();
                }
            }
        }
    }

    /**
     * A channel-change request: the target channel, a label for how it was chosen (key, menu, EPG,
     * notification), and whether a PIN prompt should be shown first.
     */
    public class CustomVideoViewChangeChannel {
        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;
    }
}
