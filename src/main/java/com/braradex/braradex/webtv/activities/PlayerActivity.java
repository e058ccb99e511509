/*
 * Drives a full-screen live-TV player. The InitializeActivity task, started from onCreate, finds
 * the views, loads the channel list through DatabaseQueries and picks a starting channel.
 * PlayChannel then resolves a stream URL off the UI thread (a token, an auth suffix or an Ncg2 DRM
 * license) and passes it to surface_view.start. Key presses, taps, swipes, both carousels, the
 * grid menu and answers from the password, channel-menu and EPG activities all end in a new
 * PlayChannel built from a CustomVideoViewChangeChannel. Catch-up is a second mode: doPlayPause or
 * goFromEpgToCachUp set the static catchUpPlaying flag, and a CatchUpStartTimeEvent schedules
 * PlayCatchUpStream. State is shared through fields, static members and PrefsHelper keys, so the
 * order in which these tasks and callbacks run matters.
 */
package com.braradex.braradex.webtv.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.CatchUpRuler.RuleView;
import com.braradex.braradex.webtv.CatchUpRuler.ScrollByTouch;
import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.JosefinSansText.JosefinSansTextRegular;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayChannelAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayGridView;
import com.braradex.braradex.webtv.channelMenu.ChannelMenuFragment;
import com.braradex.braradex.webtv.channelMenu.LiveTvChannelMenuActivity;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.dashboard.LocalImageAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.CatchUpStreamObject;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.epg.EpgBigScreen;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelClickEvent;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.firebase.PushNotificationLayout;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.pallycon.DemoLibrary;
import com.braradex.braradex.webtv.pallycon.GlobalPallyCon;
import com.braradex.braradex.webtv.pallycon.Ncg2ExceptionlEventListenerImpl;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapper;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapperListenerImpl;
import com.braradex.braradex.webtv.util.AdMobUtil;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.TopicSubscriber;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.vod.network.RetrofitHelper;
import com.braradex.braradex.webtv.web.EventCatchUp;
import com.braradex.braradex.webtv.web.CatchUpStartTimeEvent;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.inka.ncg2.Ncg2Agent;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2LocalWebServer;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import retrofit2.Response;

/**
 * Player screen for live TV and catch-up streams.
 */
@SuppressWarnings("deprecation")
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    /**
     * Reports a catch-up screen view from a background thread. It sends the name stored under
     * LAST_CHANNEL_VIEWED_NAME and the programme the OSD currently shows, returns 0, and has
     * nothing to do when it finishes.
     */
    public class SendScreenLogCatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // The pool thread is renamed so it can be told apart in thread dumps; several tasks
            // here reuse this name.
            Thread.currentThread().setName("SleepTask");


            SendAnalyticsLogs.logScreenView("catchup", PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), osd.getCurrentProgram(), "nativeplayer");

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

    }

    /**
     * Hides the catch-up OSD after a delay. The background step does no work, so going through
     * AsyncTask only moves the fade-out into onPostExecute on the UI thread. It is started by the
     * Dismiss_OSD_CatchUp Runnable posted on catchUpHandler.
     */
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Skipped once the activity is finishing, so a late run does not animate views that
            // are being torn down.
            if (!PlayerActivity.this.isFinishing()) {
                Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                // The genre list height depends on which overlay is visible, so it is recomputed
                // once the overlay has gone.
                refreshGenreListLayout();
            }
        }
    }

    /**
     * Live-OSD version of the task above. toggleOSD, displayInfo, checkAsFavorite and onKeyDown
     * post it through the Dismiss_OSD_display Runnable, usually with a 10 s delay.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The same finishing check keeps a dismissal queued before finish() from touching
            // views afterwards.
            if (!PlayerActivity.this.isFinishing()) {
                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    /**
     * Fills server_time_utc with the current device time. The normal path and the catch path set
     * the same value and differ only in the returned status string. toggleOSD posts it each time
     * it rebuilds the OSD data.
     */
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

    /**
     * Request code for the READ_PHONE_STATE request. onRequestPermissionsResult checks it before
     * starting the Ncg2 agent.
     */
    static final int READ_PHONE_STATE_NCG = 1;
    /**
     * Static, so every instance and SetupChannelGallery see the same dialog. The lifecycle
     * callbacks dismiss it and set it to null when it is showing.
     */
    public static ProgressDialog progress_dialog;
    /**
     * Static timer for the catch-up play-time log. Every channel switch cancels it and installs a
     * new Timer, and doPlayPause and goFromEpgToCachUp schedule the five-minute task on the new
     * one.
     */
    public static Timer playTimeLogTimer = new Timer();
    /**
     * Static mode flag, true while catch-up plays. PlayChannel reads it to decide whether its
     * constructor or its onPostExecute performs the switch, and onKeyDown sends ENTER and arrow
     * keys to catch_up_osd while it is set.
     */
    public static boolean catchUpPlaying = false;
    /**
     * Gallery carousel used when show_new_carousel is false. SetupChannelGallery and setupCarousel
     * look it up again and give it a fresh adapter.
     */
    protected Gallery ChannelGallery;
    /**
     * Its channel position is what PlayChannel uses to select the playing channel in both the
     * Gallery and the new carousel.
     */
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    private Point ScreenSize;
    private String access_way_after_admob;
    /**
     * Set in onCreate. The periodic live-TV log and sendExitLog subtract it from the current time
     * to get the time spent in the player, in ms.
     */
    private long activityStartTime;
    private AdMobUtil adMobUtil;
    private TVChannelObject adult_channel;
    /**
     * Together with adult_channel_to_play, remembers a pin-protected channel that PlayChannel held
     * back. onResume replays it once PasswordActivity returns the correct pin.
     */
    String adult_channel_access_way;
    private ImageView adult_channel_icon;
    private TextView adult_channel_name;
    private TVChannelObject adult_channel_to_play;
    /**
     * True once a pin-protected channel has played. PlayChannel.doInBackground sets it to the lock
     * flag of each channel that is allowed through, so switching to an unlocked channel closes the
     * zone again.
     */
    private boolean adult_zone;
    CatchUpRuler catch_up_osd;
    /**
     * Assigned and reordered by the CategoryAdapter constructor; setAppropriateSideBar reads its
     * first item.
     */
    private List<ChannelCategoryObject> category_list;
    /**
     * Number of the playing channel captured when a catch-up start time arrives; it is sent to the
     * catch-up endpoint as channelNumber.
     */
    int channelNumber;
    /**
     * Shows the digits typed so far for direct channel entry. SwitchChannelWithNumber parses its
     * text, and cancelChannelChangeByNumber clears it.
     */
    protected TextView channelSwitcher;
    /**
     * Together with channel_url_after_admob and access_way_after_admob, holds the switch that
     * PlayChannel parks while an interstitial is on screen; onAdClosed starts it.
     */
    private TVChannelObject channel_after_admob;
    private ChannelAdapter channel_carousel_adapter;
    private ServerResponseObject<EpgObject> channel_epg;
    /**
     * Channels shown in the grid menu, rebuilt by refreshMainMenuChannels and
     * refreshTwoWayGridView.
     */
    List<TVChannelObject> channel_list;
    private String channel_url_after_admob;
    private String channelname;
    /**
     * List behind the carousels, reloaded for current_category_id or for the genre list's
     * temporary category. onEvent(ChannelClickEvent), scrollToCertainPosition and several title
     * lookups index into it, so it has to match the adapter currently on screen.
     */
    private ArrayList<TVChannelObject> channels;
    public TwoWayGridView channels_gridview;
    private AlertDialog close_player_alert;
    private TextView close_player_message;
    /**
     * Used below API 21. From API 21 on, close_player_alert is used instead, and the lifecycle
     * callbacks leave this dialog alone.
     */
    private Dialog close_player_prompt_dialog;
    private LocalImageAdapter cover_image_adapter;
    /**
     * 0 (ALL_CATEGORIES) means no filter. Up/down navigation, the carousel content and the EPG
     * extras all filter by it, and several paths set it back to 0 when the chosen channel's genre
     * differs.
     */
    public int current_category_id;
    private TextView date_;
    private Button enter_btn;
    /**
     * First channel of the starting category. It is the fallback when the remembered channel is
     * missing or pin-protected, and the default for LAST_CHANNEL_VIEWED in the prompt's next
     * button.
     */
    private TVChannelObject first_channel;
    public ImageView genre;
    public ListView genresList;
    public GestureDetector gestureDetector;
    /**
     * Channel resolved by PlayCatchUpStream; written in the background and read in its
     * onPostExecute.
     */
    private TVChannelObject get_channel_object;
    public LinearLayout grid_view_menu_layout;
    protected Animation grow;
    public Handler handler;
    private int height;
    /**
     * Position of the Gallery item that was last enlarged. setupCarouselAnimation compares it with
     * the new position and shrinks last_view back before enlarging the new item.
     */
    private int lastPos;
    public Button last_channel_icon;
    public int last_height;
    private View last_view;
    public int last_width;
    public String liveEpg;
    /**
     * Fixed-rate analytics timer, started in onCreate and cancelled in onStop.
     */
    Timer liveTvSceen;
    public String logChannel;
    private ImageView logo_view;
    /**
     * Null until initializeNcgAgent runs; startPlayerActivityIfPossible calls through it.
     */
    private Ncg2SdkWrapperListenerImpl mNcg2SdkListener;
    /**
     * PlayChannel takes the DRM path only when this is non-null, which requires initializeNcgAgent
     * to have run.
     */
    private Ncg2SdkWrapper mNcgSdkWrapper;
    private BraradexViewModel braradexViewModel;
    public DisplayMetrics metrics;
    private Ncg2LocalWebServer ncgLocalWebServer;
    protected HorizontalGridView new_channel_carousel;
    private Button ok_btn;
    public OsdBox osd;
    /**
     * Built once after initialization by setPasswordPromptDialog. On non-mobile builds
     * showPasswordPromptDialog fills it with the locked channel's icon and title and shows it.
     */
    private Dialog password_prompt_dialog;
    private ImageView pause_image_view;
    private String programIdLog;
    public ProgressDialog progress_dialog2;
    /**
     * Shown while InitializeActivity runs and again while catch-up loads. onDialogDismiss and the
     * lifecycle callbacks close it.
     */
    private ProgressDialog progress_dialog_init;
    private PushNotificationLayout pushNotificationLayout;
    /**
     * Intent extra that lets InitializeActivity resume the last viewed channel instead of the
     * first one.
     */
    private boolean shouldContinueLastChannel;
    /**
     * Set in onCreate from the SDK level. Above API 18 the HorizontalGridView carousel replaces
     * the Gallery.
     */
    private boolean show_new_carousel;
    /**
     * Also above API 18: the channel menu opens LiveTvChannelMenuActivity instead of the built-in
     * grid menu.
     */
    private boolean show_new_channel_menu;
    /**
     * Above API 20 the inactivity prompt is an AlertDialog instead of a custom Dialog.
     */
    private boolean show_new_close_player_dialog;
    protected Animation shrink;
    public ListView side_bar;
    /**
     * Category chosen in the side bar or the genre list. It becomes current_category_id only when
     * a grid item is clicked, and PlayChannel reads it from the access-way string.
     */
    private int side_bar_category_id;
    /**
     * Side-bar or genre-list row of the chosen category, used to restore the selection when a list
     * is shown again.
     */
    protected int side_bar_position;
    protected Animation slide_left_right_animation;
    protected Animation slide_right_left_animation;
    protected Animation standart_fade_in_animation;
    protected Animation standart_fade_out_animation;
    public CustomVideoView surface_view;
    /**
     * Category picked in the genre list. The next setupCarousel call uses it while
     * from_GenresOnClick is set, without changing current_category_id.
     */
    private int temporary_current_category_id;
    public Activity this_activity;
    public GridView wide_channels_gridview;
    private int widthPixelScreen;
    /**
     * Category id that means no filter; also the value used when an intent or broadcast extra is
     * missing.
     */
    private final int ALL_CATEGORIES = 0;
    public Calendar server_time_utc = Calendar.getInstance();
    /**
     * Set by onLongPress when no password prompt is showing. While it is true, the prompt's key
     * listener swallows every key except BACK.
     */
    public boolean shortPress = false;
    public boolean fromCall = false;
    /**
     * Catch-up start time from CatchUpStartTimeEvent. It is appended to the local stream URL and
     * sent as timestart.
     */
    public String timeStart = "";
    /**
     * Read from ADULT_CHANNEL in initializeStateVariables and passed to every channel query as the
     * adult filter.
     */
    public boolean is_adult_content = true;
    /**
     * Loaded from PIN by CheckPassword and compared case-insensitively with
     * PasswordActivity.password_entered. Every check also requires the entry to be non-empty.
     */
    protected String pin = "";
    /**
     * Main-thread handler for the catch-up timers: hiding catch_up_osd after 12 s and holding back
     * a catch-up start for 1.5 s.
     */
    protected Handler catchUpHandler = new Handler();
    /**
     * These Runnables create a new task on each run, because an AsyncTask instance can execute
     * only once.
     */
    protected Runnable Dismiss_OSD_display = () -> new Dismiss_OSD_display().execute(0);
    protected Runnable Dismiss_OSD_CatchUp = () -> new Dismiss_OSD_CatchUp().execute(0);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Field initializers run before onCreate, so the fonts are loaded through Utils.getContext()
     * and not through this activity.
     */
    private Typeface avenirBlack = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Black.ttf");
    private Typeface avenirMedium = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Medium.ttf");
    private Typeface avenirHeavy = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Heavy.ttf");
    /**
     * One-shot flag set by a genre-list click. setupCarousel clears it and uses
     * temporary_current_category_id once.
     */
    private boolean from_GenresOnClick = false;
    private EventBus bus = EventBus.getDefault();
    private Timer pallyconTimer = new Timer();
    /**
     * Stays true unless the user presses the button on the close prompt.
     * ClosePlayerActivityAfterInActivity finishes the player only while it is true, and sets it
     * back to true for the next round.
     */
    private boolean close_player = true;
    /**
     * Number of the last channel that got through PlayChannel's unlocked branch. The OSD is shown
     * again only when the new channel's number differs.
     */
    private int last_channel_event = 0;
    private Handler sendLogHandler = new Handler();
    /**
     * Set in onPause and cleared in onResume's non-catch-up branch. The inactivity task does not
     * close a paused player.
     */
    private boolean activity_paused = false;
    /**
     * Programme name sent with the periodic live-TV screen log.
     */
    private String current_program_log = "";
    /**
     * Set from a Utils.isClient check in onCreate and passed to every ChannelAdapter.
     */
    private boolean endlessScroll = false;
    private GlobalPallyCon mGlobal = GlobalPallyCon.getInstance();
    /**
     * Last token fetched for a token channel. It is reused when the server answers 429 and when a
     * token channel plays without a new fetch.
     */
    private String last_token = "";
    /**
     * Time of the last accepted up/down channel key. Presses within 800 ms of it go to super
     * instead of switching, and PlayChannel compares it against a 10 s window to decide whether to
     * fetch a new token.
     */
    private long last_key_time = 0L;
    /**
     * Token URL of the last fetch; a different URL forces a new token.
     */
    private String last_token_url = "";
    /**
     * Each post creates a new GetServerTime task.
     */
    private Runnable GetServerTime = () -> new GetServerTime().execute("");
    private Runnable UpdateProgressBar = () -> {};
    /**
     * Posted 2.5 s after the last digit; cancelChannelChangeByNumber removes it.
     */
    private Runnable swithChannelWithNumber = () -> new SwitchChannelWithNumber().execute(0);
    /**
     * Inactivity close. closePlayerActivityAfterSpecificTime removes and reposts it on every
     * channel change.
     */
    private Runnable ClosePlayerActivity = () -> new ClosePlayerActivityAfterInActivity().execute(0);
    private Runnable sendlogRunnable = () -> {};
    // Logs the catch-up screen view, then starts the catch-up stream even if logging fails.
    private Runnable playCatchUpStream = () -> {
        try {
            new SendScreenLogCatchUp().execute(0);
        } finally {
            new PlayCatchUpStream().execute();
        }
    };
    /**
     * Registered with registerReceiver in onCreate and removed in onDestroy, so another screen can
     * change current_category_id through a broadcast.
     */
    private BroadcastReceiver currentCategoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the sender exactly. If the extra is missing, the id
            // falls back to ALL_CATEGORIES.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("channel-category-update")) {
                current_category_id = intent.getIntExtra("current-category", ALL_CATEGORIES);
            }
        }
    };
    /**
     * Makes sendExitLog report the exit event at most once per activity instance.
     */
    private boolean sendExitLog = true;
    // Shows an incoming push notification on top of the player.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only on smart TV and box builds. The old notification views are removed
            // before initView rebuilds the layout from the extras, so only the latest notification
            // is shown.
            pushNotificationLayout.setVisibility(View.VISIBLE);
            pushNotificationLayout.removeAllViews();
            pushNotificationLayout.initView(PlayerActivity.this, intent.getExtras());
        }
    };

    /**
     * Asks ActivityManager for the single top task and answers true when its top activity belongs
     * to another package; with no task info it answers false. InitializeActivity uses it to skip
     * the error toast when the app is no longer in front.
     */
    public static boolean isApplicationSentToBackground(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            return !runningTasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Builds a white, centred, anti-aliased Paint with text size 20 in the given typeface.
     */
    private Paint mainMenuFontStyle(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20.0F);
        paint.setAntiAlias(true);
        return paint;
    }


    /**
     * Releases the bus, clears the static player flag, unregisters the category receiver, then
     * closes dialogs and playback. Each dialog is dismissed only when showing and then set to
     * null; surface_view is stopped and set to null, so later callbacks that check it for null
     * leave it alone.
     */
    @Override
    public void onDestroy() {
        bus.unregister(this);
        // Tells DashboardActivity the player is no longer in front; onResume sets it back to true.
        DashboardActivity.defaultOrExo = false;
        unregisterReceiver(currentCategoryReceiver);
        super.onDestroy();


        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (progress_dialog2 != null && progress_dialog2.isShowing()) {
            progress_dialog2.dismiss();
            progress_dialog2 = null;
        }
        if (surface_view != null) {
            // The pending log Runnable is removed before playback stops.
            sendLogHandler.removeCallbacks(sendlogRunnable);
            surface_view.stopPlayback();
            surface_view = null;
        }

        if(password_prompt_dialog != null && password_prompt_dialog.isShowing()){
            password_prompt_dialog.dismiss();
            Thread.currentThread().setName("Live");
            password_prompt_dialog = null;
        }



        // Only the legacy Dialog is closed here; the AlertDialog variant used from API 21 is not
        // touched.
        if (!show_new_close_player_dialog) {
            if(close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()){
                close_player_prompt_dialog.dismiss();
                close_player_prompt_dialog = null;
            }
        }

        if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
            progress_dialog_init.dismiss();
            progress_dialog_init = null;
        }
    }

    /**
     * Unregisters the bus and, on TV and box builds, the FCM topic and push receiver that onResume
     * registered, then closes any open dialog. activity_paused keeps the inactivity task from
     * finishing the player while it is paused.
     */
    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
        activity_paused = true;

        if (Utils.isSmartTv() || Utils.isBox()) {
            TopicSubscriber.getInstance().unsubscribeFrom("live_tv");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }


        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (progress_dialog2 != null && progress_dialog2.isShowing()) {
            progress_dialog2.dismiss();
            progress_dialog2 = null;
        }

        if (!show_new_close_player_dialog) {
            if(close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()){
                close_player_prompt_dialog.dismiss();
                close_player_prompt_dialog = null;
            }
        }

        if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
            progress_dialog_init.dismiss();
            progress_dialog_init = null;
        }
        if(password_prompt_dialog != null && password_prompt_dialog.isShowing()){
            password_prompt_dialog.dismiss();
            Thread.currentThread().setName("Live");
            password_prompt_dialog = null;
        }
    }

    /**
     * Registers with the default EventBus so onEvent(ChannelClickEvent) and
     * onEvent(CatchUpStartTimeEvent) are delivered, and closes a progress dialog left open by an
     * earlier screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    /**
     * Stops periodic logging, counts one ad action, sends the exit log, unsubscribes from the
     * topic, closes dialogs, releases the Ncg2 wrapper and finishes. Because of the finish(),
     * showing the player again always goes through a new onCreate.
     */
    @Override
    protected void onStop() {
        bus.unregister(this);
        liveTvSceen.cancel();


        // Each stop counts as an ad action. PlayChannel shows an interstitial when this counter
        // reads exactly 8.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);

        super.onStop();
        // Sent here because surface_view still holds the playing channel; onDestroy clears it
        // later.
        sendExitLog();

        TopicSubscriber.getInstance().unsubscribeFrom("live_tv");
        EventBus.getDefault().unregister(this);



        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (progress_dialog2 != null && progress_dialog2.isShowing()) {
            progress_dialog2.dismiss();
            progress_dialog2 = null;
        }

        if (!show_new_close_player_dialog) {
            if(close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()){
                close_player_prompt_dialog.dismiss();
                close_player_prompt_dialog = null;
            }
        }
        if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
            progress_dialog_init.dismiss();
            progress_dialog_init = null;
        }

        if(password_prompt_dialog != null && password_prompt_dialog.isShowing()){
            password_prompt_dialog.dismiss();
            Thread.currentThread().setName("Live");
            password_prompt_dialog = null;
        }

        // Releases the Ncg2 wrapper singleton each time the player stops.
        Ncg2SdkWrapper.getInstance().release();



        System.gc();

        // Finishing here means onStop always ends this activity instance.
        finish();

    }

    /**
     * Reports a channel change (previous name, a method such as keypad, menu, swipe or number, the
     * play time and the new title) from a background thread. Callers write the new title to
     * LAST_CHANNEL_VIEWED_NAME right after creating the task, so the previous name is read before
     * it is overwritten.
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

    /**
     * Decides what to play after another activity returns, based on the RUNNING_ACTIVITY pref:
     * catch-up from the EPG, the pin screen's answer (exit, correct pin, previous, next or wrong),
     * a channel-menu pick, or an EPG pick. Every play path cancels and renews playTimeLogTimer
     * before a new PlayChannel. Afterwards it refocuses the gallery, registers the bus if needed
     * and plays a channel requested from a notification.
     */
    @Override
    public void onResume() {
        // Boxed flags for CustomVideoViewChangeChannel that tell PlayChannel whether it may open
        // the pin prompt for a locked channel.
        final Boolean DONT_SHOW_PIN_PROMPT_DIALOG = false;
        final Boolean SHOW_PIN_PROMPT_DIALOG = true;

        DashboardActivity.defaultOrExo = true;
        DashboardActivity.fromEPGactivity = false;
        DashboardActivity.fromInfo = false;
        if(Utils.isSmartTv() || Utils.isBox()) {
            TopicSubscriber.getInstance().subscribeTo("live_tv");
            LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),
                    new IntentFilter("BROADCAST_LIVE_TV_FCM_NOTIFICATION")
            );
        }
        // Catch-up is entered either through the mobile EPG's static flag or when the big-screen
        // EPG left RUNNING_ACTIVITY as its class name followed by CATCHUP.
        if (EpgMobileGridActivity.openCatchUp || utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgBigScreen.class.getSimpleName() + "CATCHUP")) {
            goFromEpgToCachUp();
        } else {
            activity_paused = false;
            if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())) {
                // exit means the user left the pin screen. With no previous channel there is
                // nothing to return to, so the player closes; otherwise the previous channel
                // becomes current in the view and the OSD, and it is logged and saved to prefs
                // without a new stream being started.
                if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                    if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                        if (surface_view.getPreviousPlayingChannel() == null) {
                            finish();
                        } else {
                            surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                            osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                            new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), surface_view.getCurrentPlayingChannel().title).execute(0);
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + surface_view.getCurrentPlayingChannel().channel_number);
                            if(!show_new_carousel) toggleTwoWayChannelListMenu();
                        }
                    }
                } else if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {

                    // A correct, non-empty pin: the channel that was held back
                    // (adult_channel_to_play) plays without a prompt, and adult_zone is opened.
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(adult_channel_to_play, adult_channel_access_way, DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                    adult_zone = true;
                    toggleOSD(false);
                    Toast.makeText(this, getString(R.string.passwordcorrect), Toast.LENGTH_SHORT).show();
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "previous")) {
                    // previous: getNextChannel with false steps down from the playing channel
                    // within the current category and adult filter; with no neighbour the current
                    // channel is kept.
                    TVChannelObject target_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, this.current_category_id, false, this.is_adult_content);
                    if (target_channel == null) {
                        target_channel = surface_view.getCurrentPlayingChannel();
                    }


                    // The prompt is skipped when the pin is correct or the target is not locked;
                    // otherwise PlayChannel may ask again.
                    if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {

                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_DOWN", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                    } else {
                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_DOWN", SHOW_PIN_PROMPT_DIALOG)).execute();
                    }
                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, target_channel.title);
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "next")) {

                    // next is ignored while the grid menu is open or no channel plays.
                    if (!(grid_view_menu_layout.getVisibility() == View.VISIBLE) && surface_view.getCurrentPlayingChannel() != null) {
                        TVChannelObject target_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, this.current_category_id, true, this.is_adult_content);
                        if (target_channel == null) {
                            target_channel = surface_view.getCurrentPlayingChannel();
                        }

                        if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {
                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_UP", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_UP", SHOW_PIN_PROMPT_DIALOG)).execute();
                        }
                        new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, target_channel.title);
                    }

                } else {
                    // Any other answer counts as a wrong pin: a toast is shown and
                    // PasswordActivity opens again.
                    Toast.makeText(this, getString(R.string.passwordwrong), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.setClass(this, PasswordActivity.class);
                    i.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                    startActivity(i);
                }
                surface_view.requestFocus();
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())) {
                // ChannelMenuFragment.clicked_channel is a static hand-off where -1 means nothing
                // was picked. It is reset to -1 right after being read, so a pick is used only
                // once.
                if (ChannelMenuFragment.clicked_channel != -1) {
                    // We need to check out if the clicked channel is the current playing one or not
                    TVChannelObject playing_channel = surface_view.getCurrentPlayingChannel();
                    TVChannelObject clicked_channel = DatabaseQueries.getChannelByNumber(ChannelMenuFragment.clicked_channel);
                    ChannelMenuFragment.clicked_channel = -1;

                    if (playing_channel != null && clicked_channel != null && playing_channel.id != clicked_channel.id) {
                        // Moving between two locked channels inside an open adult zone skips the
                        // prompt. Every other change passes SHOW_PIN_PROMPT_DIALOG, and
                        // PlayChannel then asks only for a locked channel outside the zone.
                        if ((utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(clicked_channel.pin_protected, "true") && adult_zone) {

                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                            // If the picked channel lies outside the filtered category (666
                            // excepted), the filter falls back to all channels so the carousel can
                            // show it. genre_id must parse as an int. Example: category 5 with a
                            // channel of genre 7 gives category 0.
                            if (current_category_id != ALL_CATEGORIES && current_category_id != 666 && (current_category_id != Integer.parseInt(clicked_channel.genre_id))) {
                                current_category_id = ALL_CATEGORIES;
                            }
                            setupCarousel();

                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Channel_menu", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                            if (current_category_id != ALL_CATEGORIES && current_category_id != 666 && (current_category_id != Integer.parseInt(clicked_channel.genre_id))) {
                                current_category_id = ALL_CATEGORIES;
                            }
                            setupCarousel();
                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Channel_menu", SHOW_PIN_PROMPT_DIALOG)).execute();
                        }
                    }
                }
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgMobileGridActivity.class.getSimpleName())) {
                // The mobile EPG passes its pick in a static field. When nothing plays yet no
                // PlayChannel is started, but the gallery position is still saved.
                TVChannelObject playing_channel = surface_view.getCurrentPlayingChannel();
                if (EpgMobileGridActivity.clicked_channel != null) {
                    if (playing_channel == null || EpgMobileGridActivity.clicked_channel.channel_number != playing_channel.channel_number) {
                        if (playing_channel != null) {
                            if ((utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(EpgMobileGridActivity.clicked_channel.pin_protected, "true") && adult_zone) {
                                playTimeLogTimer.cancel();
                                playTimeLogTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(EpgMobileGridActivity.clicked_channel, "EPG_CLICK", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                            } else {
                                playTimeLogTimer.cancel();
                                playTimeLogTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(EpgMobileGridActivity.clicked_channel, "EPG_CLICK", SHOW_PIN_PROMPT_DIALOG)).execute();
                            }
                        }
                        // Saves the index of the last title match in channels as
                        // LAST_CHANNEL_POSITION for the gallery.
                        for (int i = 0; i < channels.size(); i++) {
                            if (EpgMobileGridActivity.clicked_channel.title.equals(channels.get(i).title)) {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, i);
                            }
                        }
                    }
                }
                // Cleared so the same pick is not replayed on the next resume.
                EpgMobileGridActivity.clicked_channel = null;
            } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgBigScreen.class.getSimpleName())) {

                TVChannelObject playing_channel = surface_view.getCurrentPlayingChannel();
                // The big-screen EPG passes its pick through PLAYING_CHANNEL (default 1) instead
                // of a static field.
                TVChannelObject clicked_channel = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
                if (playing_channel != null && clicked_channel != null) {
                    if (playing_channel.channel_number != clicked_channel.channel_number) {
                        if ((utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true")) && utility.stringCompareIgnoreCase(clicked_channel.pin_protected, "true") && adult_zone) {

                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                            new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "EPG_CLICK", DONT_SHOW_PIN_PROMPT_DIALOG)).execute();
                        } else {
                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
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
        ChannelGallery.requestFocus();

        super.onResume();
        // onPause unregisters the bus, so it is registered again here if onStart has not already
        // done it.
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        ChannelGallery.requestFocus();
        // A notification asked for a channel. The one-shot flag is cleared first. If the category
        // filter excludes the channel's genre, the filter is reset and the carousel rebuilt before
        // playing; either way the prompt is allowed.
        if(DashboardActivity.fromGcminfoactivity){
            DashboardActivity.fromGcminfoactivity = false;
            if (DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played)!=null) {
                if (current_category_id != ALL_CATEGORIES && (current_category_id != Integer.parseInt(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played).genre_id))) {
                    current_category_id = ALL_CATEGORIES;
                    setupCarousel();
                    new PlayChannel(new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played), "fromGCM", SHOW_PIN_PROMPT_DIALOG)).execute();
                }else{
                    new PlayChannel(new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(DashboardActivity.channel_to_be_played), "fromGCM", SHOW_PIN_PROMPT_DIALOG)).execute();
                }
            }
        }
    }

    /**
     * Parameters for one channel switch: the target, an access-way string and whether a pin prompt
     * may be shown. Besides being logged, the access way steers PlayChannel: NUMRA can reset the
     * category, the two DPAD codes keep the OSD visible, and the genre-list prefix carries a
     * category id.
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

    /**
     * Wires the layout and buttons, sets up ads, the mobile genre list and the log timers, then
     * starts SetupChannelGallery and InitializeActivity; the first channel is chosen and played by
     * InitializeActivity. super.onCreate is called late, after both tasks have been started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        Utils.isClient(Client.BRARADEX);
        // Receives channel-category-update broadcasts so another screen can change
        // current_category_id.
        registerReceiver(currentCategoryReceiver, new IntentFilter("channel-category-update"));

        endlessScroll = Utils.isClient(Client.WINTV);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.player_activity);

        osd = findViewById(R.id.default_player_osd);

        // Several views per action (icon, label, container) share one handler, so any of them can
        // be tapped. The play/pause views enter catch-up through doPlayPause.
        findViewById(R.id.play_pause_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayPause();
            }
        });
        findViewById(R.id.play_pause_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayPause();
            }
        });
        findViewById(R.id.play_pause_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayPause();
            }
        });
        findViewById(R.id.epg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayEpg();
            }
        });
        findViewById(R.id.epg_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayEpg();
            }
        });
        findViewById(R.id.epg_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayEpg();
            }
        });
        findViewById(R.id.info_btn_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInfo();
            }
        });
        findViewById(R.id.info_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInfo();
            }
        });
        findViewById(R.id.info_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInfo();
            }
        });
        findViewById(R.id.channel_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainMenu1();
            }
        });
        findViewById(R.id.channel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainMenu1();
            }
        });
        findViewById(R.id.favorite_checkbox2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAsFavorite();
            }
        });
        findViewById(R.id.favorite_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAsFavorite();
            }
        });
        findViewById(R.id.favorite_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAsFavorite();
            }
        });

        // The container layouts repeat the same five actions; the catch-up container also calls
        // doPlayPause.
        findViewById(R.id.catchup_button_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayPause();
            }
        });
        findViewById(R.id.epg_button_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayEpg();
            }
        });
        findViewById(R.id.info_button_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInfo();
            }
        });
        findViewById(R.id.channel_menu_button_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainMenu1();
            }
        });
        findViewById(R.id.favorite_button_linear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAsFavorite();
            }
        });


        // Replaces the main thread's StrictMode policy with one that permits everything, so disk
        // and network work done from UI callbacks is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ScreenSize = new Point();

        activityStartTime = System.currentTimeMillis();

        // admob
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);
        // The counter above is raised before the ad helper is built. The listener below resumes
        // the channel PlayChannel parked when it showed the interstitial.
        adMobUtil = new AdMobUtil(this);

        // The listener is attached only when an interstitial exists. When the ad closes, the next
        // one is requested and the parked channel, URL and access way are started.
        if (adMobUtil.getmInterstitialAd () != null) {
            adMobUtil.getmInterstitialAd().setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    adMobUtil.getmInterstitialAd().loadAd(new AdRequest.Builder().build());

                    surface_view.start(channel_after_admob, channel_url_after_admob, access_way_after_admob);
                    osd.setElapsedMillis(surface_view.getElapsedMillis());
                }
            });
        }


        // Feature switches by SDK level: API 19 and up get the new carousel and channel menu, API
        // 21 and up the AlertDialog close prompt.
        show_new_carousel           = Util.SDK_INT > 18;
        show_new_close_player_dialog= Util.SDK_INT > 20;
        show_new_channel_menu       = Util.SDK_INT > 18;

        new_channel_carousel = findViewById(R.id.new_channel_carousel);
        // Only mobile builds give the carousel a horizontal LinearLayoutManager.
        if(Utils.isMobile()) {
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(PlayerActivity.this, LinearLayoutManager.HORIZONTAL, false);
            new_channel_carousel.setLayoutManager(horizontalLayoutManagaer);
            new_channel_carousel.setHasFixedSize(false);
        }

        catch_up_osd = findViewById(R.id.catch_up_osd);
        // The catch-up ruler reports dismissal to onDialogDismiss, which closes the catch-up
        // loading dialog.
        catch_up_osd.setDialogDismissListener(PlayerActivity.this);

        pushNotificationLayout = findViewById(R.id.default_player_push_notification_layout);

        // Mobile builds add a genre button and list. The button slides the list in or out, and a
        // category tap filters the carousel through temporary_current_category_id.
        if(Utils.isMobile()) {
            LinearLayout listLayout = findViewById(R.id.genre_group);

            genre = findViewById(R.id.genre);
            genre.setVisibility(View.VISIBLE);
            genresList = findViewById(R.id.genre_list);

            final CategoryAdapter categoryAdapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());

            genresList.setAdapter(categoryAdapter);
            height = genresList.getHeight();

            genre.setOnClickListener(view -> {
                // Opening hides the OSD, shows the carousel, slides the list in and fits its
                // height to the visible overlay. The selection is set one row above the chosen
                // category so it stays in view, except at row 0.
                if (genresList.getVisibility() == View.GONE) {
                    osd.setVisibility(View.GONE);

                    toggleTwoWayChannelListMenu();

                    genresList.startAnimation(slide_left_right_animation);
                    genresList.setVisibility(View.VISIBLE);
                    refreshGenreListLayout();
                    genre.setAlpha(1f);

                    categoryAdapter.setSelectedIndex(side_bar_position);
                    genresList.setSelection(side_bar_position != 0 ? side_bar_position - 1 : side_bar_position);

                } else {
                    // Closing hides the list in onAnimationEnd, so the slide-out plays before the
                    // list disappears.
                    genresList.startAnimation(slide_right_left_animation);

                    slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            genresList.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            // A category tap refreshes the grid menu and rebuilds the carousel for that category
            // without changing current_category_id; from_GenresOnClick makes setupCarousel use the
            // temporary id once.
            genresList.setOnItemClickListener((adapterView, view, i, l) -> {
                osd.setVisibility(View.GONE);
                toggleTwoWayChannelListMenu();
                categoryAdapter.setSelectedIndex(i);
                refreshGenreListLayout();
                refreshMainMenuChannels(categoryAdapter.getItem(i).id);

                side_bar_category_id = categoryAdapter.getItem(i).id;
                side_bar_position    = i;
                temporary_current_category_id = side_bar_category_id;
                from_GenresOnClick = true;

                setupCarousel();

                ChannelGallery.setSelection(0);
            });
        }

        // The activity is its own gesture listener; onTouchEvent forwards every touch to this
        // detector.
        gestureDetector = new GestureDetector(this, this);
        handler = new Handler();

        // restart the periodic log sending, first run after one minute
        sendLogHandler.removeCallbacks(sendlogRunnable);
        sendLogHandler.postDelayed(sendlogRunnable, 60000L);

        Thread.currentThread().setName("Live");

        // Creates MediaBox/images under external storage. mkdir builds only the last level and
        // returns false when it already exists.
        File newdir = new File(Environment.getExternalStorageDirectory().toString() + "/MediaBox/images");
        newdir.mkdir();


        // SetupChannelGallery later replaces this adapter with one built from the loaded channel
        // list.
        ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this, channels);

        // The starting category comes from the intent; both branches end with the extra's value, 0
        // when it is missing.
        int extra_category_id = getIntent().getIntExtra("current_cat_id", ALL_CATEGORIES);

        if (extra_category_id != ALL_CATEGORIES) {
            current_category_id = extra_category_id;
        } else {
            current_category_id = ALL_CATEGORIES;
        }

        ChannelGallery = findViewById(R.id.channel_icon_gallery);

        // Lays out the gallery on the UI thread in onPostExecute; its background step does
        // nothing.
        new SetupChannelGallery().execute("");

        int position_gallery = 0;

        try {

            // Restores the gallery position saved by the EPG and number-entry paths. Any failure
            // resets the stored value to 0.
            position_gallery = PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0);

            if (position_gallery != 0) {
                ChannelGallery.setSelection(position_gallery);
            }


        } catch (Exception e) {
            ChannelGallery.setSelection(0);
            position_gallery = 0;
            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, position_gallery);
            e.printStackTrace();
        }


        // Views are looked up and the starting channel chosen in this task; playback starts in its
        // onPostExecute.
        new InitializeActivity().execute(0);
        super.onCreate(savedInstanceState);

        // Interval in seconds, default 600. The timer fires first after one interval and then
        // every interval, e.g. 600 gives a log every 600000 ms.
        int log_interval = PrefsHelper.getInstance().getInt(BraradexCacheKey.LOG_EVENT_INTERVAL, 600);

        liveTvSceen = new Timer();
        liveTvSceen.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and sends the time since onCreate together with
                // the playing channel's title.
                long activityStayTime = System.currentTimeMillis() - activityStartTime;
                SendAnalyticsLogs.logScreenViewLiveTv(  "live tv",
                        "" + surface_view.getCurrentPlayingChannel().title
                        , activityStayTime, current_program_log
                        , "nativeplayer", "-1", "-1");
            }
        },log_interval*1000,log_interval*1000);

    }

    /**
     * Starts the Ncg2 agent once READ_PHONE_STATE is granted. A denial or an empty result only
     * shows a toast, so mNcgSdkWrapper stays null and DRM channels find no stream.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_NCG && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            initializeNcgAgent();
        } else {
            Utils.ToastMessage(getString(R.string.phone_permission_denied));
        }
    }

    /**
     * Sets up the Ncg2 SDK when its agent is not yet initialised: the exception listener, then the
     * wrapper listener, then the agent with an offline policy, then the agent's local web server,
     * which PlayChannel uses to turn a DRM URL into one the player can open. If the agent is
     * already initialised only mNcgSdkWrapper is set.
     */
    void initializeNcgAgent() {
        mNcgSdkWrapper = Ncg2SdkWrapper.getInstance();
        if (mNcgSdkWrapper.getNcgAgent().isInitialized() == false) {
            Ncg2ExceptionlEventListenerImpl.getInstance().setApiKey("YOUR_API_KEY");
            Ncg2ExceptionlEventListenerImpl.getInstance().initialize(this);

            mNcg2SdkListener = new Ncg2SdkWrapperListenerImpl(this, PlayerActivity.class, this);

            mNcgSdkWrapper.init(this, mNcg2SdkListener);

            Ncg2Agent.OfflineSupportPolicy offlineSupport =
                    Ncg2Agent.OfflineSupportPolicy.OfflineSupport;
            offlineSupport.setCountOfExecutionLimit(20);   // how many times offline content can be played for a license without network connection
            try {
                mNcgSdkWrapper.getNcgAgent().init(this, offlineSupport);
            } catch (Ncg2Exception e) {
                e.printStackTrace();
            }
            mNcgSdkWrapper.getNcgAgent().setExceptionalEventListener(Ncg2ExceptionlEventListenerImpl.getInstance());


            ncgLocalWebServer = mNcgSdkWrapper.getNcgAgent().getLocalWebServer();

        }
    }

    /**
     * Passes the downloaded file path held in mGlobal to the wrapper listener; mNcg2SdkListener is
     * set only by initializeNcgAgent.
     */
    void startPlayerActivityIfPossible() {
        mNcg2SdkListener.startPlayerActivity(mGlobal.mNcgFilePath);
    }

    /**
     * Called by catch_up_osd through DialogDismissListener; closes the catch-up loading dialog
     * opened by doPlayPause or goFromEpgToCachUp.
     */
    @Override
    public void onDialogDismiss() {
        // The dialog is dropped when the player pauses, before a late catch-up answer arrives.
        if (progress_dialog_init != null) {
            progress_dialog_init.dismiss();
        }
    }

    /**
     * Confirms a finished download. OK points mNcgFilePath at the item's final path and starts
     * playback through the listener. mDownloadCompleted is cleared as soon as the dialog is shown,
     * not when it is answered.
     */
    public void displayDownloadCompleteDlg() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        builder.setTitle("Download Completed");

        builder.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss ();
                    mGlobal.mNcgFilePath = DemoLibrary.getItemPath(mGlobal.mNcgFileNameForDownloading);

                    startPlayerActivityIfPossible();
                });

        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        builder.show();

        mGlobal.mDownloadCompleted = false;
    }

    /**
     * Moves the downloading file to its final name. Nothing happens when the temporary file is
     * missing, and an existing target at a different path is deleted first.
     */
    public void moveTempFileToDownloadDir() {
        String downloadingFilePath = DemoLibrary.getDonwloadPath(mGlobal.mNcgFileNameForDownloading);
        String fileName = DemoLibrary.getItemPath(mGlobal.mNcgFileNameForDownloading);

        File downloadingFile = new File(downloadingFilePath);
        if( downloadingFile.exists() == false)
            return;

        File file = new File(fileName);
        if( file.exists()) {
            if( downloadingFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0)
                file.delete();
        }

        downloadingFile.renameTo(file);
    }


    /**
     * Reloads channels for the active category and rebinds whichever carousel is in use. The new
     * carousel gets a ChannelAdapter and, 200 ms later, scrolls to the playing channel. The
     * Gallery gets a new LiveTvGalleryImageAdapter and its listeners again. The new-carousel path
     * needs surface_view to have a current channel.
     */
    public void setupCarousel()
    {
        if (show_new_carousel)
        {
            if (from_GenresOnClick)
            {
                from_GenresOnClick = false;

                // A genre-list click uses its own category once; the flag is cleared first, so the
                // next call returns to current_category_id.
                if (temporary_current_category_id == ALL_CATEGORIES) {
                    channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
                } else {
                    channels = DatabaseQueries.getAllObjectChannels(temporary_current_category_id, is_adult_content);
                }

                channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, temporary_current_category_id);
            }
            else
            {
                if (current_category_id == ALL_CATEGORIES) {
                    channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
                } else {
                    channels = DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
                }

                channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
            }


            // Finds the playing channel's index and posts the scroll 200 ms later, so the adapter
            // set below is attached and laid out first. Only the first match is used.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).channel_number == surface_view.getCurrentPlayingChannel().channel_number) {
                    new_channel_carousel.requestLayout();

                    final int finalX = i;
                    new_channel_carousel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToCertainPosition(finalX, channels.get(finalX).title);
                        }
                    }, 200L);

                    break;
                }
            }

            // The adapter is attached after the delayed scroll is posted but before it runs.
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        }
        else
        {
            ChannelGallery = findViewById(R.id.channel_icon_gallery);

            if (current_category_id == ALL_CATEGORIES) {
                channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
            } else {
                channels = DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            }


            if (ChannelGallery != null) {
                ChannelGallery = null;
                ChannelGallery = findViewById(R.id.channel_icon_gallery);
                ChannelGalleryAdapter = null;
            }

            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this, channels);
            ChannelGallery.setAdapter(ChannelGalleryAdapter);

            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();

            // Resets the stored name, so the next SendLog or screen log reports no channel as the
            // previous one.
            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");

            setupCarouselListeners();
        }
    }

    /**
     * Logs a live-TV screen view with the stored channel name and the OSD programme; the position
     * passed to execute is not read.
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
     * Enlarges the selected Gallery item and restores the previous one. On TV and box the old item
     * goes back to 200 wide with its base icon, and the new item becomes 280 wide with a 1.2×
     * icon, e.g. a 100×60 icon grows to 120×72. On mobile, when the position changes, the new item
     * grows by 100, 55 or 35 px for screens at least 2000 px wide, at least 1400 px, or narrower.
     */
    public void setupCarouselAnimation(AdapterView<?> parent, View view, int position, long id, String tag) {
        ChannelGalleryAdapter.getPlayingChannelPosition();

        ChannelGallery.getSelectedItemPosition();

        int w = view.getWidth();
        int h = view.getHeight();
        Button channel_icon = view.findViewById(R.id.channel_icon);
        JosefinSansTextRegular channel_name = view.findViewById(R.id.channel_name);
        int baseIconWidth = channel_icon.getLayoutParams().width;
        int baseIconHeight = channel_icon.getLayoutParams().height;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int mWidth = metrics.widthPixels;
        if (Utils.isBox() || Utils.isSmartTv()) {
            // On the first selection there is no previous item yet; the resulting exception is
            // caught and printed.
            try {
                this.last_view.setLayoutParams(new Gallery.LayoutParams(200, getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));
                last_channel_icon.setLayoutParams(new LinearLayout.LayoutParams(baseIconWidth, baseIconHeight));
            } catch (Exception e) {

                e.printStackTrace();
            }

            view.setLayoutParams(new Gallery.LayoutParams(280, getResources().getInteger(R.integer.livetv_old_carosuel_row_height_focused)));
            channel_icon.setLayoutParams(new LinearLayout.LayoutParams((int) (baseIconWidth * 1.2), (int) (baseIconHeight * 1.2)));

        }

        if (Utils.isMobile()) {
            if (this.lastPos != position) {

                try {
                    this.last_view.setLayoutParams(new Gallery.LayoutParams(w, h));
                } catch (Exception e) {

                    e.printStackTrace();
                }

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

        // Remembered so the next selection can shrink this item again.
        this.last_view = view;
        this.lastPos = position;
        last_channel_icon = channel_icon;
        last_width = baseIconWidth;
        last_height = baseIconHeight;

        ChannelGallery.requestFocus();
        ChannelGallery.requestFocusFromTouch();

    }

    /**
     * Wires only the Gallery carousel: a click hides it and plays the clicked channel unless it
     * already plays, a key listener consumes every key, and selection changes drive
     * setupCarouselAnimation. Called again on every carousel rebuild.
     */
    public void setupCarouselListeners() {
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

                TVChannelObject clicked_channel = ((LiveTvGalleryImageAdapter) ChannelGallery.getAdapter()).getItem(position);
                TVChannelObject currentPlayingChannel = surface_view.getCurrentPlayingChannel();

                if ((clicked_channel != null && currentPlayingChannel != null)) {
                    if (clicked_channel.id != currentPlayingChannel.id) {

                        // With the correct pin already entered the prompt flag is false; otherwise
                        // it is true and PlayChannel asks only for a locked channel. With the
                        // genre list open on mobile, the access way carries side_bar_category_id
                        // so PlayChannel switches to that category.
                        if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {
                            if (Utils.isMobile()) {
                                if (genresList.getVisibility() == View.VISIBLE) {
                                    // A cancelled java.util.Timer cannot schedule again, so a new
                                    // one replaces it. playTimeLogTimer is static, so this also cancels
                                    // tasks scheduled by other instances.
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click and genres list " + side_bar_category_id, false)).execute();
                                } else {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click", false)).execute();
                                }
                            } else {
                                playTimeLogTimer.cancel();
                                playTimeLogTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click", false)).execute();
                            }
                        } else {
                            if (Utils.isMobile()) {
                                if (genresList.getVisibility() == View.VISIBLE) {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click and genres list " + side_bar_category_id, true)).execute();
                                } else {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click", true)).execute();
                                }
                            } else {
                                playTimeLogTimer.cancel();
                                playTimeLogTimer = new Timer();
                                new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "Carousel click", true)).execute();
                            }

                        }


                        // Logged only when a different channel was chosen.
                        new SendScreenLog().execute(position);

                    }
                }
            });

            // Returning true consumes every key sent to the Gallery while it has focus.
            ChannelGallery.setOnKeyListener((v, keyCode, event) -> {
                return true;
            });

            ChannelGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private int pos = PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0);

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setupCarouselAnimation(parent, view, position, id, "onItemSelect");

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

    }

    /**
     * Fills the wide grid menu with the category's channels (all channels for 0) and selects the
     * first item; channel_list keeps the list.
     */
    private void refreshMainMenuChannels(int category_id) {
        if (category_id == ALL_CATEGORIES) {
            channel_list = DatabaseQueries.getAllObjectChannels(is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list, channels_gridview);
            wide_channels_gridview.setAdapter(twowayapdapter);

        } else {
            channel_list = DatabaseQueries.getAllObjectChannels(category_id, is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list, channels_gridview);
            wide_channels_gridview.setAdapter(twowayapdapter);

        }

        wide_channels_gridview.setSelection(0);
    }

    /**
     * Does the same for channels_gridview with the old item layout, and also makes category_id the
     * current category.
     */
    private void refreshTwoWayGridView(int category_id) {
        cover_image_adapter = new LocalImageAdapter();
        Typeface myriad_style = Typeface.createFromAsset(this.getAssets(), "MyriadPro-Light.ttf");
        getResources();
        current_category_id = category_id;
        mainMenuFontStyle(myriad_style);
        if (category_id == ALL_CATEGORIES) {
            channel_list = DatabaseQueries.getAllObjectChannels(is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.channel_item_old, channel_list, channels_gridview);
            channels_gridview.setAdapter(twowayapdapter);


        } else {
            channel_list = DatabaseQueries.getAllObjectChannels(category_id, is_adult_content);
            TwoWayChannelAdapter twowayapdapter = new TwoWayChannelAdapter(this, R.layout.channel_item_old, channel_list, channels_gridview);
            channels_gridview.setAdapter(twowayapdapter);


        }

    }

    /**
     * Shows the channel carousel focused on the playing channel. For the new carousel the playing
     * channel's index is selected and catch_up_osd is hidden; for the Gallery the adapter's
     * playing position is selected. The new-carousel path needs a current playing channel.
     */
    protected void toggleTwoWayChannelListMenu() {

        if (show_new_carousel) {
            // Matches by id; only the first match is selected.
            for (TVChannelObject channel : channels) {
                if (channel.id == surface_view.getCurrentPlayingChannel().id) {
                    int pos = channels.indexOf(channel);
                    if (pos != -1) {
                        new_channel_carousel.setSelectedPosition(channels.indexOf(channel));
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

    /**
     * Hides every overlay, then either toggles the built-in grid menu (below API 19) or opens
     * LiveTvChannelMenuActivity without history, passing the adult filter and current category.
     * The pick returns in onResume through ChannelMenuFragment.clicked_channel.
     */
    public void toggleMainMenu() {
    	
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
                side_bar.requestFocus();
                wide_channels_gridview.requestFocus();
                side_bar.setSelection(side_bar_position);
                refreshMainMenuChannels(current_category_id);
                setEventListeners();

            }
        } else {
            Intent channel_menu_intent = new Intent(PlayerActivity.this, LiveTvChannelMenuActivity.class);
            channel_menu_intent.putExtra("isAdult", is_adult_content);
            channel_menu_intent.putExtra("currentCategort", current_category_id);
            channel_menu_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(channel_menu_intent);


        }
    }


    /**
     * Button variant of toggleMainMenu: it hides only the OSD before toggling the grid menu or
     * opening the channel menu activity.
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
            Intent channel_menu_intent = new Intent(PlayerActivity.this, LiveTvChannelMenuActivity.class);
            channel_menu_intent.putExtra("isAdult", is_adult_content);
            channel_menu_intent.putExtra("currentCategort", current_category_id);
            channel_menu_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(channel_menu_intent);


        }
    }

    /**
     * Shows the live OSD for 10 s, or restarts its 10 s timer when it is already visible, but only
     * when a channel is set and neither carousel is visible. For a locked channel outside the
     * adult zone it switches to the stored PLAYING_CHANNEL (default 100) and dismisses the OSD at
     * once. firsttime is passed on to osd.setupOsdData.
     */
    public void toggleOSD(boolean firsttime) {

        if (surface_view != null) {

            if (surface_view.getCurrentPlayingChannel() != null) {
                if (ChannelGallery.getVisibility() != View.VISIBLE) {
                    if (new_channel_carousel.getVisibility() != View.VISIBLE) {
                        if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
                            // The OSD is given the stored channel even when the lookup returns
                            // null, while the view keeps its own channel in that case.
                            TVChannelObject stored_channel = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 100));
                            if (stored_channel != null) {
                                surface_view.setCurrentPlayingChannel(stored_channel);
                            }
                            osd.setCurrent_playing_channel(stored_channel);
                        }


                        // server_time_utc is refreshed each time the OSD data is rebuilt.
                        handler.removeCallbacks(GetServerTime);
                        handler.post(GetServerTime);
                        osd.setupOsdData(firsttime);

                        if (utility.stringCompareIgnoreCase(surface_view.getCurrentPlayingChannel().pin_protected, "true") && !adult_zone) {
                            osd.setVisibility(View.GONE);

                            handler.removeCallbacks(Dismiss_OSD_display);
                            // A delay of 0 dismisses the OSD on the next pass of the main loop.
                            handler.postDelayed(Dismiss_OSD_display, 0);
                        } else {
                            if (osd.getVisibility() != View.VISIBLE) {
                                Utils.setViewVisibleWithAnimation(osd, standart_fade_in_animation);
                                refreshGenreListLayout();
                                if (catch_up_osd.getVisibility() == View.VISIBLE)
                                    catch_up_osd.setVisibility(View.GONE);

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

    /**
     * Central key dispatcher. Every key first pushes the catch-up OSD dismissal 12 s out. BACK
     * closes the topmost overlay in a fixed order (grid menu, gallery, new carousel, catch-up OSD,
     * OSD, genre list) and finishes only when none is open. On non-mobile builds the other keys
     * drive menus, the OSD, catch-up focus and channel changes; mobile builds pass them to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.i("onKeyDown: " + event.getAction() + " " + event.getKeyCode() + " " + event);

        catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
        catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (grid_view_menu_layout != null && osd != null && ChannelGallery != null && new_channel_carousel != null) {
                if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {
                    grid_view_menu_layout.setVisibility(View.GONE);
                } else if (ChannelGallery.getVisibility() == View.VISIBLE) {
                    Utils.setViewGoneWithAnimation(ChannelGallery, standart_fade_out_animation);
                    ChannelGallery.setVisibility(View.GONE);
                    refreshGenreListLayout();
                } else if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                    Utils.setViewGoneWithAnimation(new_channel_carousel, standart_fade_out_animation);
                    // For one client setting on mobile the genre list closes together with the
                    // carousel; otherwise the list is only resized.
                    if (Utils.isClient(Client.YESNET) && Utils.isMobile()) {
                        if (genresList.getVisibility() == View.VISIBLE) {
                            genresList.setVisibility(View.GONE);
                            genre.setAlpha(0.25f);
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
                        genre.setAlpha(0.25f);
                        genresList.setSelection(side_bar_position);
                    } else {
                        // playTimeLogTimer is static and outlives this activity. In catch-up mode it is
                        // cancelled and replaced before finishing, so no task scheduled on it runs
                        // afterwards.
                        if (catchUpPlaying) {
                            playTimeLogTimer.cancel();
                            playTimeLogTimer = new Timer();
                        }

                        finish();
                    }
                }
            } else {
                finish();
            }
            return true;
        } else {
            if (Utils.isMobile()) {
                return super.onKeyDown(keyCode, event);
            } else {
                // LEFT/RIGHT among visible OSD buttons moves focus normally and keeps the OSD up
                // another 10 s.
                if (osd.getVisibility() == View.VISIBLE && osd.osd_buttons.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                    handler.removeCallbacks(Dismiss_OSD_display);
                    handler.postDelayed(Dismiss_OSD_display, 10000);
                    return super.onKeyDown(keyCode, event);
                }

                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
                    if (ChannelGallery != null && osd != null && grid_view_menu_layout != null) {
                        toggleMainMenu();
                    }
                    return true;

                } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_PROG_BLUE) && !catchUpPlaying) {
                    if (grid_view_menu_layout != null && ChannelGallery != null && osd != null) {
                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE && ChannelGallery.getVisibility() != View.VISIBLE) {
                            toggleOSD(true);
                        }
                    }

                    return true;

                } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && catchUpPlaying && catch_up_osd.getVisibility() != View.VISIBLE) {
                    catch_up_osd.updatetv();
                    Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                    if (genresList != null) {
                        if (genresList.getVisibility() == View.VISIBLE) {
                            genresList.startAnimation(slide_right_left_animation);
                            slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    genresList.setVisibility(View.GONE);
                                    genre.setAlpha(0.25f);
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
                    if ((catch_up_osd.goToLive.isFocused() || catch_up_osd.day7.isFocused() || catch_up_osd.left2.isFocused())) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    if ((catch_up_osd.goToLive.isFocused() || catch_up_osd.getToday().isFocused() || catch_up_osd.right2.isFocused())) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    if (catch_up_osd.day1.isFocused() || catch_up_osd.day2.isFocused() || catch_up_osd.day3.isFocused() || catch_up_osd.day4.isFocused() || catch_up_osd.day5.isFocused() || catch_up_osd.day6.isFocused() || catch_up_osd.day7.isFocused() || catch_up_osd.getToday().isFocused()) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && Utils.isClient(Client.NPLAY)) {
                            catch_up_osd.setFocusedButton();
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    }
                    // DOWN from goToLive goes to right1 when no day is selected and right1 is
                    // visible, otherwise to the selected day button.
                    if (catch_up_osd.goToLive.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (catch_up_osd.listOfSelectedDayButtons.size() == 0 && catch_up_osd.right1.getVisibility() == View.VISIBLE) {
                            catch_up_osd.right1.requestFocus();
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        } else if (catch_up_osd.listOfSelectedDayButtons.size() != 0) {
                            catch_up_osd.setFocusedButton();
                            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                            return true;
                        }
                    } else {
                        // UP from any arrow button goes to goToLive when no day is selected,
                        // otherwise back to the selected day.
                        if (catch_up_osd.right1.isFocused() || catch_up_osd.left1.isFocused() || catch_up_osd.left2.isFocused() || catch_up_osd.right2.isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                if (catch_up_osd.listOfSelectedDayButtons.size() == 0) {
                                    catch_up_osd.goToLive.requestFocus();
                                    catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                    catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                    return true;
                                } else {
                                    catch_up_osd.setFocusedButton();
                                    catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                    catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                    return true;
                                }
                            }
                        }
                        if (catch_up_osd.day4.isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                catch_up_osd.left1.requestFocus();
                                catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                        if (catch_up_osd.getToday().isFocused()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                catch_up_osd.right2.requestFocus();
                                catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                        // LEFT on the first and RIGHT on the last selected day button are
                        // swallowed, so focus stays in that row.
                        if (catch_up_osd.listOfSelectedDayButtons.size() != 0) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && catch_up_osd.listOfSelectedDayButtons.get(0).isFocused()) {
                                catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && catch_up_osd.listOfSelectedDayButtons.get(catch_up_osd.listOfSelectedDayButtons.size() - 1).isFocused()) {
                                catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                                catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                                return true;
                            }
                        }
                    }
                    catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                    catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
                    return super.onKeyDown(keyCode, event);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (ChannelGallery.isShown()) {
                        setupCarouselListeners();
                        ChannelGallery.requestFocus();
                    } else if (new_channel_carousel.isShown()) {
                        setupCarouselListeners();
                        // Focus moves into the carousel only when the video view currently holds
                        // it.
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
                    toggleMainMenu();
                } else if (ChannelGallery != null && osd != null && channelSwitcher != null && grid_view_menu_layout != null && surface_view != null) {

                    // UP plays the next channel in the current category and adult filter; DOWN
                    // (below) plays the previous one.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (grid_view_menu_layout.getVisibility() != View.VISIBLE) {
                            if (surface_view.getCurrentPlayingChannel() == null) {
                                ;
                            } else {
                                TVChannelObject next_channel = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);

                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                } else {
                                    // Presses within 800 ms of the last accepted switch go to
                                    // super. Example: presses at 0, 500 and 900 ms switch at 0 and
                                    // 900, since 900 − 0 ≥ 800.
                                    if (System.currentTimeMillis() - last_key_time < 800)
                                        return super.onKeyDown(keyCode, event);
                                    else
                                        last_key_time = System.currentTimeMillis();

                                    // Drops a half-typed channel number so it cannot fire after
                                    // this switch.
                                    cancelChannelChangeByNumber();

                                    // Java groups this as (pin matches and is non-empty) or
                                    // (channel not locked); either way no prompt is needed.
                                    if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered) || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                        playTimeLogTimer.cancel();
                                        playTimeLogTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false)).execute();
                                    } else {
                                        playTimeLogTimer.cancel();
                                        playTimeLogTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true)).execute();
                                        ChannelGallery.setVisibility(View.GONE);
                                    }
                                }
                                // Runs even when there is no neighbour, and then logs the current
                                // channel as the target.
                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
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
                                    if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered) || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                        playTimeLogTimer.cancel();
                                        playTimeLogTimer = new Timer();
                                        new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", false)).execute();
                                    } else {
                                        playTimeLogTimer.cancel();
                                        playTimeLogTimer = new Timer();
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
                                if (next_channel == null) {
                                    next_channel = surface_view.getCurrentPlayingChannel();
                                }

                                if (System.currentTimeMillis() - last_key_time < 800)
                                    return super.onKeyDown(keyCode, event);
                                else
                                    last_key_time = System.currentTimeMillis();

                                cancelChannelChangeByNumber();
                                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered) || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false)).execute();
                                } else {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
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
                                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered) || !utility.stringCompareIgnoreCase(next_channel.pin_protected, "true")) {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", false)).execute();
                                } else {
                                    playTimeLogTimer.cancel();
                                    playTimeLogTimer = new Timer();
                                    new PlayChannel(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_DOWN", true)).execute();
                                    ChannelGallery.setVisibility(View.GONE);
                                }

                                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, next_channel.title);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_F12) {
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
                            // A digit closes one open overlay (gallery, OSD or menu, checked in
                            // that order) and shows the number being typed.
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
                                // keyCode − KEYCODE_1 + 1 maps KEYCODE_1..KEYCODE_9 to 1..9;
                                // KEYCODE_0 sits just below KEYCODE_1, so it maps to 0.
                                channelSwitcher.setText(String.valueOf(keyCode - KeyEvent.KEYCODE_1 + 1));
                            } else {
                                channelSwitcher.setText(channelSwitcher.getText().toString() + String.valueOf(keyCode - KeyEvent.KEYCODE_1 + 1));
                            }

                            // Each digit restarts the 2.5 s wait before the number is applied.
                            switchChannelWithNumberControl();
                            return true;
                        }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the favourite state on the OSD and keeps the OSD up another 10 s.
     */
    public void checkAsFavorite(){
        osd.checkAsFavorite();
        handler.removeCallbacks(Dismiss_OSD_display);
        handler.postDelayed(Dismiss_OSD_display, 10000L);
    }


    /**
     * Loads the stored pin into pin off the UI thread, then opens PasswordActivity. The answer
     * comes back through onResume and PasswordActivity.password_entered.
     */
    private class CheckPassword extends AsyncTask<String, String, String> {

        /**
         * Override this method to perform a computation on a background thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("CheckPassword");
            // With no PIN stored, pin keeps its previous value.
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PIN))
                pin = PrefsHelper.getInstance().getString(BraradexCacheKey.PIN,"");

            return "";
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(String result) {

            Intent i = new Intent();
            i.setClass(PlayerActivity.this, PasswordActivity.class);
            i.putExtra(Utils.PASSWORD_DIALOG_TITLE, getString(R.string.password));
            startActivity(i);
        }
    }

    /**
     * Builds the non-cancelable prompt shown for locked channels on non-mobile builds. Next/prev
     * buttons and up/down keys move to a neighbour of LAST_CHANNEL_VIEWED, ENTER or the enter
     * button opens PasswordActivity, and BACK either finishes (no previous channel) or restores
     * the previous one. InitializeActivity.onPostExecute calls it once.
     */
    public void setPasswordPromptDialog() {

        password_prompt_dialog = new Dialog(PlayerActivity.this);
        password_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        password_prompt_dialog.setContentView(R.layout.password_prompt_dialog);

        enter_btn = password_prompt_dialog.findViewById(R.id.enter_btn);

        adult_channel_icon = password_prompt_dialog.findViewById(R.id.adult_channel_icon);
        adult_channel_name = password_prompt_dialog.findViewById(R.id.adult_channel_name);

        ImageView next_channel_btn = password_prompt_dialog.findViewById(R.id.next_channel);
        ImageView prev_channel_btn = password_prompt_dialog.findViewById(R.id.prev_channel);

        // Stepping may land on another locked channel, in which case PlayChannel opens this prompt
        // again for it.
        next_channel_btn.setOnClickListener(v -> {

            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                // Steps from LAST_CHANNEL_VIEWED, which PlayChannel set to the locked channel;
                // when nothing is stored it starts from first_channel's number.
                TVChannelObject target_channel = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number)), current_category_id, true, is_adult_content);

                // With no neighbour in this category and adult filter, the current channel is
                // started again instead of leaving target_channel null.
                if (target_channel == null) {
                    target_channel = surface_view.getCurrentPlayingChannel();
                }

                //the password is only asked for pin protected channels, unless the correct pin was already entered
                if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || "".equals(PasswordActivity.password_entered)) && utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {
                    // A cancelled Timer cannot schedule again, so it is replaced at once; playTimeLogTimer
                    // is static, so this also stops tasks queued by any other PlayerActivity
                    // instance.
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "password_prompt_next_channel", true)).execute();
                } else {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "password_prompt_next_channel", false)).execute();
                }

                // Logs the name stored as last viewed as the previous channel and target_channel as the new
                // one; the play time defaults to 0 when none was saved.
                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);

            }
        });

        prev_channel_btn.setOnClickListener(v -> {

            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                // Here the stored value defaults to 0 when nothing was saved.
                TVChannelObject target_channel = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);

                if (target_channel == null) {
                    target_channel = surface_view.getCurrentPlayingChannel();
                }

                //the password is only asked for pin protected channels, unless the correct pin was already entered
                if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || "".equals(PasswordActivity.password_entered)) && utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "password_prompt_prev_channel", true)).execute();
                } else {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "password_prompt_prev_channel", false)).execute();
                }

                new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);

            }
        });

        enter_btn.setOnClickListener(v -> {
            // The prompt closes before CheckPassword opens PasswordActivity.
            password_prompt_dialog.dismiss();
            Thread.currentThread().setName("Live");
            new CheckPassword().execute("");
        });

        /*
         *In the password prompt dialog a confirm key on the remote opens the password insertion dialog,
         *while KEYCODE_DPAD_DOWN and KEYCODE_DPAD_UP switch channels
         */
        password_prompt_dialog.setCancelable(false);
        password_prompt_dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK with no previous channel leaves the player, since there is no unlocked
                // channel to go back to.
                if (surface_view != null && surface_view.getPreviousPlayingChannel() == null) {
                    finish();
                    return true;
                } else {
                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();
                    if (ChannelGallery.isShown()) {
                        surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                        osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                    }
                    surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
                    osd.setCurrent_playing_channel(surface_view.getPreviousPlayingChannel());
                    // Saves the restored channel as last viewed and playing, so the next step and
                    // the EPG start from it.
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
                    PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, surface_view.getCurrentPlayingChannel().channel_number + "");
                    surface_view.requestFocus();
                    Thread.currentThread().setName("Live");
                    return true;
                }
            }

            // After a long press every remaining key is consumed here.
            if (shortPress) {
                return true;
            }

            // The non-short-circuit & evaluates both plain booleans, which gives the same result
            // as &&.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP & event.getAction() == KeyEvent.ACTION_DOWN) {

                if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();

                    TVChannelObject target_channel = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, true, is_adult_content);

                    if (target_channel == null) {
                        target_channel = surface_view.getCurrentPlayingChannel();
                    }

                    //the password is only asked for pin protected channels, unless the correct pin was already entered
                    if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || "".equals(PasswordActivity.password_entered)) && utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {
                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_UP", true)).execute();
                    } else {
                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_UP", false)).execute();
                    }


                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN & event.getAction() == KeyEvent.ACTION_DOWN) {

                if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {

                    if (password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();

                    TVChannelObject target_channel = DatabaseQueries.getNextChannel(Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);

                    if (target_channel == null) {
                        target_channel = surface_view.getCurrentPlayingChannel();
                    }

                    //the password is only asked for pin protected channels, unless the correct pin was already entered
                    if ((!utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) || "".equals(PasswordActivity.password_entered)) && utility.stringCompareIgnoreCase(target_channel.pin_protected, "true")) {
                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_DOWN", true)).execute();
                    } else {
                        playTimeLogTimer.cancel();
                        playTimeLogTimer = new Timer();
                        new PlayChannel(new CustomVideoViewChangeChannel(target_channel, "KEYCODE_DPAD_DOWN", false)).execute();
                    }

                    new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), target_channel.title).execute(0);

                }
                return true;
            }


            /*
             *ENTER or DPAD_CENTER opens the password insertion dialog
             */
            if (keyCode == KeyEvent.KEYCODE_ENTER & event.getAction() == KeyEvent.ACTION_DOWN || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER & event.getAction() == KeyEvent.ACTION_UP)) {
                // ENTER acts on key down but DPAD_CENTER on key up, so one press of either opens
                // the pin screen once.
                password_prompt_dialog.dismiss();
                Thread.currentThread().setName("Live");
                new CheckPassword().execute("");
            }

            // Every key is consumed, so the dialog never passes keys on.
            return true;
        });
    }

    /**
     * Drops pending number entry by removing the scheduled switch and clearing the display; does
     * nothing while the switcher is hidden.
     */
    private void cancelChannelChangeByNumber() {
        if (channelSwitcher.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(swithChannelWithNumber);
            channelSwitcher.setVisibility(View.GONE);
            channelSwitcher.setText("");
        }
    }

    /**
     * Prepares the close prompt: below API 21 a Dialog whose button clears close_player and hides
     * it, otherwise an AlertDialog whose button clears close_player. A new dialog is built on
     * every call, which happens on every channel change.
     */
    public void setClosePlayerPromptDialog() {

        if (!show_new_close_player_dialog) {
            close_player_prompt_dialog = new Dialog(PlayerActivity.this, R.style.PasswordDialog);
            close_player_prompt_dialog.setCancelable(false);
            close_player_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            close_player_prompt_dialog.setContentView(R.layout.close_player_prompt_dialog);

            ok_btn = close_player_prompt_dialog.findViewById(R.id.yes_btn);
            close_player_message = close_player_prompt_dialog.findViewById(R.id.close_player_message);

            ok_btn.setFocusable(true);
            ok_btn.requestFocus();

            close_player_message.setText(getString(R.string.closeplayerdesc));

            ok_btn.setOnClickListener(v -> {
                close_player = false;
                close_player_prompt_dialog.hide();
            });
        } else {
            setClosePlayerAlert();
        }
    }

    /**
     * The positive button is labelled with the cancel string and keeps the player open by clearing
     * close_player.
     */
    public void setClosePlayerAlert() {
        close_player_alert = new AlertDialog.Builder(PlayerActivity.this, R.style.AlertDialogCustom)
                .setMessage(getString(R.string.closeplayerdesc))
                .setIcon(R.drawable.braradex_logo_icon)
                .setTitle(R.string.closeplayer)
                .setPositiveButton(getString(R.string.cancel), (dialog, which) -> close_player = false)
                .setCancelable(false)
                .create();
    }

    /**
     * Wires the built-in grid menu: grid focus and key handling move between grid and side bar,
     * grid clicks play a channel, side-bar clicks or ENTER switch the category. It builds a new
     * side-bar adapter each time and then picks the first row through setAppropriateSideBar.
     */
    private void setEventListeners() {
        wide_channels_gridview.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (wide_channels_gridview.getSelectedItemPosition() != 0) {
                    if (wide_channels_gridview.getVisibility() != View.VISIBLE) {
                        if (side_bar_position > 0) {
                            side_bar.setSelection(side_bar_position);
                            // getChildAt takes an index among visible rows, so the first visible
                            // position is subtracted; a row scrolled out of view gives null and is
                            // skipped.
                            if (side_bar.getChildAt(side_bar_position - side_bar.getFirstVisiblePosition()) != null)
                                side_bar.getChildAt(side_bar_position - side_bar.getFirstVisiblePosition()).setSelected(true);
                        } else {
                            side_bar.setSelection(0);
                            side_bar.getChildAt(0).setSelected(true);
                        }
                    }
                }
            }
        });
        wide_channels_gridview.setOnKeyListener(new View.OnKeyListener() {
            // cnt counts LEFT/RIGHT key-ups in column 0. The side bar takes focus only on a LEFT
            // key-up while cnt is 1, so reaching column 0 takes one press and leaving it another.
            int cnt = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Column of the selected item, e.g. position 15 with 7 columns gives 1.
                int x = wide_channels_gridview.getSelectedItemPosition() % wide_channels_gridview.getNumColumns();
                if (x == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && cnt == 1) {
                    side_bar.requestFocus();
                    wide_channels_gridview.clearFocus();
                    if (side_bar_position > 0) {
                        side_bar.setSelection(side_bar_position);
                        if (side_bar.getChildAt(side_bar_position - side_bar.getFirstVisiblePosition()) != null)
                            side_bar.getChildAt(side_bar_position - side_bar.getFirstVisiblePosition()).setSelected(true);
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
                return false;
            }
        });
        // The side-bar category becomes current, both grids and the carousel are rebuilt, and the
        // clicked channel plays unless it already does, with no prompt when the pin was entered.
        // The menu then closes and the choice is logged.
        wide_channels_gridview.setOnItemClickListener((parent, v, position, id) -> {
            current_category_id = side_bar_category_id;
            refreshTwoWayGridView(current_category_id);
            setupCarousel();
            TVChannelObject clicked_channel = ((TwoWayChannelAdapter) wide_channels_gridview.getAdapter()).getItem(position);

            TVChannelObject current = surface_view.getCurrentPlayingChannel();
            if ((clicked_channel != null && current != null) && clicked_channel.id != current.id) {
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "MENU", false)).execute();
                } else {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(clicked_channel, "MENU", true)).execute();
                }
            }
            ChannelGalleryAdapter.setChannelPosition(surface_view.getCurrentPlayingChannel());
            ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());

            new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
            grid_view_menu_layout.setVisibility(View.GONE);

            new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "menu", PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), clicked_channel.title).execute(0);
        });
        // A new CategoryAdapter also prunes and reorders category_list.
        final CategoryAdapter adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());

        side_bar.setOnItemClickListener((parent, v, position, id) -> {

            v.requestFocus();
            v.requestFocusFromTouch();
            refreshMainMenuChannels(adapter.getItem(position).id);
            side_bar_category_id = adapter.getItem(position).id;
            side_bar_position = position;
        });
        side_bar.setOnKeyListener((v, keyCode, event) -> {

            // ENTER or DPAD_CENTER on the side bar switches the grid to that category; RIGHT moves
            // focus into the grid.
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
                this.wide_channels_gridview.clearFocus();
                return false;
            }
            return false;
        });
        side_bar.setAdapter(adapter);
        side_bar.requestFocus();
        setAppropriateSideBar(category_list);
    }

    /**
     * used to display the password prompt dialog
     */
    private void showPasswordPromptDialog(TVChannelObject channel, String access_way) {
        // on mobile the pin is asked in PasswordActivity, otherwise in the prompt dialog
        if (Utils.isMobile()) {

            // Mobile goes straight to the pin screen through CheckPassword.
            new CheckPassword().execute("");
        } else {
            // The icon is read from the app's private files under a name derived from icon_url; a
            // missing or unreadable file shows the placeholder. try-with-resources closes the
            // stream.
            try (FileInputStream icon_file = openFileInput(TVChannelObject.getFilename(channel.icon_url))) {
                Drawable icon = Drawable.createFromStream(icon_file, "Image");
                if (icon == null) {
                    adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
                } else {
                    adult_channel_icon.setBackground(icon);
                }
            } catch (Exception e) {
                adult_channel_icon.setBackgroundResource(R.drawable.placeholder);
            }
            adult_channel_name.setText(channel.title);
            enter_btn.requestFocus();
            enter_btn.requestFocusFromTouch();

            if (!password_prompt_dialog.isShowing()) {

                if (password_prompt_dialog != null) {

                    password_prompt_dialog.show();
                    // toggleOSD dismisses the OSD for a locked channel outside the adult zone.
                    toggleOSD(false);
                    Thread.currentThread().setName("PinDialog");
                }
            }
        }
    }

    /**
     * Each call restarts a 2500 ms timer, so the typed number is applied 2.5 s after the last
     * digit.
     */
    protected void switchChannelWithNumberControl() {

        handler.removeCallbacks(swithChannelWithNumber);
        handler.postDelayed(swithChannelWithNumber, 2500L);
    }

    /**
     * Called from InitializeActivity.doInBackground, so these fields are set before its
     * onPostExecute uses them.
     */
    private void findAllViews() {
        surface_view = findViewById(R.id.surface_view);
        channels_gridview = findViewById(R.id.channels_gridview);
        wide_channels_gridview = findViewById(R.id.wide_channels_gridview);
        side_bar = findViewById(R.id.side_bar);
        grid_view_menu_layout = findViewById(R.id.grid_view_menu_layout);
        pause_image_view = findViewById(R.id.pause_image_view);

        channelSwitcher = findViewById(R.id.channelSwitcher);
        date_ = findViewById(R.id.date_);

        logo_view = findViewById(R.id.tibo_logo);
        if (!Utils.isMobile()) {
            date_ = findViewById(R.id.date_);
        }
    }

    /**
     * grow and shrink get a decelerating interpolator; grow is also used when hiding the pause
     * image on a channel switch.
     */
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

    /**
     * Reads the adult filter and the resume flag, sets 7 grid columns, fills in today's date and
     * loads the logo. The value - (also the default) means the built-in logo; otherwise the file
     * named after the last path segment of LOGO_URL is decoded from app storage, and any exception
     * falls back to the built-in logo.
     */
    private void initializeStateVariables() {
        this_activity = this;
        is_adult_content = PrefsHelper.getInstance().getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
        progress_dialog = null;
        shouldContinueLastChannel = getIntent().getBooleanExtra("should_continue_last_channel", false);

        if (wide_channels_gridview != null) wide_channels_gridview.setNumColumns(7);
        side_bar_category_id = ALL_CATEGORIES;
        // set dd and month names
        if (date_ != null && Utils.dd_MMMM_yyy != null) {
            date_.setText(Utils.dd_MMMM_yyy.format(Calendar.getInstance().getTime()));
        }
        if (logo_view != null && utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
            logo_view.setImageResource(R.drawable.logo_menu_mago);
        } else if (logo_view != null) {
            try {
                String logo_path = PrefsHelper.getInstance().getString(BraradexCacheKey.LOGO_URL, "-");
                // lastIndexOf keeps the slash, e.g. a path ending /logo.png gives /logo.png, which
                // File resolves inside getFilesDir().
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

    /**
     * The new carousel gets a ChannelAdapter over the channels loaded in InitializeActivity.
     * Otherwise both grids get all channels, one with the old item layout and one with the menu
     * layout.
     */
    private void initializeAdapters() {
        if (show_new_carousel) {
            channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        } else {
            TwoWayChannelAdapter tca = new TwoWayChannelAdapter(this, R.layout.channel_item_old, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            TwoWayChannelAdapter pca = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            channels_gridview.setAdapter(tca);
            wide_channels_gridview.setAdapter(pca);
        }
    }

    /**
     * Hides overlays and opens the EPG for the current category and channel: the mobile grid
     * reordered to the front, or the big-screen EPG without history. The pick comes back through
     * onResume. Needs a current playing channel.
     */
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
            epg.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            epg.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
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

    /**
     * Toggles the programme description panel; opening requests channel info, closing clears the
     * text. The OSD timer is reset to 10 s either way.
     */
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
        handler.postDelayed(Dismiss_OSD_display, 10000L);
    }

    /**
     * Enters catch-up: resets the play-time count, restarts the five-minute play-time log, sets
     * catchUpPlaying, posts EventCatchUp and shows a loading dialog unless one is up. Then it
     * toggles the catch-up OSD, hiding it when visible, otherwise showing it with a 12 s dismissal
     * and focus.
     */
    public void doPlayPause() {
        catch_up_osd.setPlayTimeTicks(0);
        // Both the first run and each repeat come after 5 * 60 * 1000 = 300000 ms, so catch-up is
        // logged every five minutes until playTimeLogTimer is cancelled. The log of an earlier press is
        // cancelled first, so only one runs.
        playTimeLogTimer.cancel();
        playTimeLogTimer = new Timer();
        playTimeLogTimer.schedule(catch_up_osd.new PlayTimeLog(), 5 * 60 * 1000L, 5 * 60 * 1000L);
        catch_up_osd.startLogCatchupTimer("nativeplayer");
        catchUpPlaying = true;
        catch_up_osd.catchup_Pressed = false;
        EventBus.getDefault().post(new EventCatchUp("event"));
        // A dialog already showing is kept, so repeated presses do not stack dialogs.
        if (progress_dialog_init == null || !progress_dialog_init.isShowing()) {
            progress_dialog_init = new ProgressDialog(this);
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
            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000L);
            catch_up_osd.requestFocus();
        }
    }

    /**
     * Catch-up entry from the EPG: clears the mobile flag, restarts the play-time log, takes the
     * channel from the mobile EPG pick (saved to PLAYING_CHANNEL) or from PLAYING_CHANNEL (default
     * 1), makes it current, and sets catchup_Pressed and fromEPG on the ruler. The rest follows
     * doPlayPause.
     */
    public void goFromEpgToCachUp() {
        EpgMobileGridActivity.openCatchUp = false;
        catch_up_osd.setPlayTimeTicks(0);
        // Both the first run and the repeat period are 300000 ms (5 min), counted after
        // setPlayTimeTicks(0). The log of an earlier entry is cancelled first.
        playTimeLogTimer.cancel();
        playTimeLogTimer = new Timer();
        playTimeLogTimer.schedule(catch_up_osd.new PlayTimeLog(), 1000 * 60 * 5, 1000 * 60 * 5);
        if (Utils.isMobile()
                && EpgMobileGridActivity.clicked_channel != null) {
            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL, EpgMobileGridActivity.clicked_channel.channel_number);
            EpgMobileGridActivity.clicked_channel = null;
        }
        TVChannelObject channel = DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
        surface_view.setCurrentPlayingChannel(channel);
        catch_up_osd.startLogCatchupTimer("nativeplayer");
        catchUpPlaying = true;
        catch_up_osd.catchup_Pressed = true;
        catch_up_osd.fromEPG = true;
        EventBus.getDefault().post(new EventCatchUp("event"));

        if (progress_dialog_init == null
                || !progress_dialog_init.isShowing()) {
            progress_dialog_init = new ProgressDialog(PlayerActivity.this);
            progress_dialog_init.setMessage(getString(R.string.loadingCatchUp));
            progress_dialog_init.setCancelable(true);
            progress_dialog_init.show();
        }
        if (catch_up_osd.getVisibility() == View.VISIBLE) {
            catch_up_osd.setVisibility(View.GONE);
        } else {
            osd.setVisibility(View.GONE);
            Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            if (Utils.isMobile()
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
            catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
            catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
            catch_up_osd.requestFocus();
        }
    }

    /**
     * Rebuilds the close prompt and reschedules the inactivity task, replacing a pending one.
     * Callers pass ACTIVITY_TIMEOUT × 1000 − 30000 because the task itself waits up to 30 s with
     * the prompt up; e.g. 300 s posts at 270000 ms and closes at 300 s. A timeout of 0 gives
     * −30000, which Handler treats as no delay.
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

    /**
     * A tap with no menu or gallery open shows the catch-up OSD in catch-up mode (when no carousel
     * is up) or the live OSD otherwise. On mobile the live OSD appears only with the genre list
     * closed, and one client setting closes list and carousel together. The tap is always
     * consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (grid_view_menu_layout != null
                && ChannelGallery != null
                && osd != null
                && grid_view_menu_layout.getVisibility() != View.VISIBLE
                && ChannelGallery.getVisibility() != View.VISIBLE) {

            if (catchUpPlaying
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
                catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
                catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
            } else if (!catchUpPlaying) {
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
        return true;
    }

    /**
     * Swaps a visible OSD for the carousel, closes an open menu or gallery, sets shortPress when
     * no pin prompt is up, and on mobile opens the carousel, rebuilding it first when the genre
     * list is hidden.
     */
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

    /**
     * A horizontal fling longer than a fifth of widthPixelScreen switches channel: right-to-left
     * plays the next, left-to-right the previous. Example on a 1080 px screen: 300 px gives 3.6 <
     * 5, a switch; 200 px gives 5.4, ignored. Exceptions are swallowed and the fling is never
     * reported as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        try {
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

    /**
     * Mobile only: the genre list is 220 dp wide and as tall as the screen minus the visible
     * overlay (gallery, OSD, or the new carousel at 1.2× its dimension), else full height.
     * Example: 1920 px screen with a 300 px gallery gives 1620 px. metrics must have been set by
     * SetupChannelGallery.
     */
    public void refreshGenreListLayout() {
        if (Utils.isMobile()) {
            if (ChannelGallery.getVisibility() == View.VISIBLE) {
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

    /**
     * EventBus callback for a carousel pick: adopts the event's category, re-shows and then hides
     * the carousel, and plays the channel at the event's position in channels unless it already
     * plays. That position must index the same channels list the clicked adapter showed.
     */
    public void onEvent(ChannelClickEvent event) {
        current_category_id = event.getCategoryId();

        toggleTwoWayChannelListMenu();

        int adapterPosition = event.getChannelPosition();
        TVChannelObject chosenChannel = DatabaseQueries.getChannelByNumber(channels.get(adapterPosition).channel_number);
        TVChannelObject playingChannel = surface_view.getCurrentPlayingChannel();

        if (new_channel_carousel.getVisibility() == View.VISIBLE) {
            new_channel_carousel.setVisibility(View.GONE);
        }

        if (chosenChannel != null
                && playingChannel != null
                && chosenChannel.id != playingChannel.id) {
            if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered)
                    && !PasswordActivity.password_entered.equals("")) {
                if (Utils.isMobile()
                        && genresList.getVisibility() == View.VISIBLE) {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click and genres list " + side_bar_category_id, false)).execute();
                } else {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click", false)).execute();
                }
            } else {
                if (Utils.isMobile()
                        && genresList.getVisibility() == View.VISIBLE) {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click and genres list " + side_bar_category_id, true)).execute();
                } else {
                    playTimeLogTimer.cancel();
                    playTimeLogTimer = new Timer();
                    new PlayChannel(new CustomVideoViewChangeChannel(chosenChannel, "Carousel click", true)).execute();
                }
            }
            new SendScreenLog().execute(adapterPosition);
        }
    }

    public void refreshListViewData() {

    }

    /**
     * Stores the chosen start time, restarts the 12 s OSD timer and holds playback back 1.5 s; a
     * new event within that time replaces the pending start, so only the last choice plays.
     */
    public void onEvent(CatchUpStartTimeEvent event) {
        timeStart = event.getStartTime();
        channelNumber = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
        catchUpHandler.removeCallbacks(Dismiss_OSD_CatchUp);
        catchUpHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
        catchUpHandler.removeCallbacks(playCatchUpStream);
        catchUpHandler.postDelayed(playCatchUpStream, 1500);
    }

    /**
     * Stops the stream, shows the interstitial and resets ADMOB_ACTIONS to 0, so counting starts
     * again; playback resumes in onAdClosed.
     */
    private void showAdOnChannelChange() {
        surface_view.stopPlayback();
        adMobUtil.showAd();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, 0);
    }

    /**
     * Observes channel info for the playing channel, tied to this activity's lifecycle. On a
     * successful 200 answer the first entry's trimmed description fills the OSD; otherwise
     * extra_data is shown as a toast.
     */
    private void getChannelInfo() {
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
     * From API 23 READ_PHONE_STATE is requested first and onRequestPermissionsResult starts the
     * agent; below that the permission is granted at install, so the agent starts at once.
     */
    private void checkPermissionInitializeNcg() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_NCG);
            } else {
                initializeNcgAgent();
            }
        } else {
            initializeNcgAgent();
        }
    }

    /**
     * Sends the exit event with the playing channel's title and the time since onCreate. The flag
     * is cleared only after a send, so a call with no playing channel leaves a later call free to
     * send.
     */
    private void sendExitLog() {
        if (sendExitLog) {
            if (surface_view != null
                    && surface_view.getCurrentPlayingChannel() != null) {
                long timeTaken = System.currentTimeMillis() - activityStartTime;
                SendAnalyticsLogs.logExitLiveTv(surface_view.getCurrentPlayingChannel().title, timeTaken);
                sendExitLog = false;
            }
        }
    }

    /**
     * Selects row 0 unless the first category is 666, then row 1; category_list must not be empty.
     */
    private void setAppropriateSideBar(List<ChannelCategoryObject> category_list) {
        if (category_list.get(0).id != 666) {
            side_bar.setSelection(0);
            side_bar_position = 0;
        } else {
            side_bar.setSelection(1);
            side_bar_position = 1;
        }
    }

    /**
     * Scrolls the new carousel so the target has room after it: the last item scrolls to itself,
     * the second last to the last, otherwise two ahead; positions 0 and 1 are not scrolled.
     * Example: 20 items, position 5 scrolls to 7. The adapter sets focus 100 ms later.
     */
    private void scrollToCertainPosition(int position, String source) {
        if (position != -1) {
            Log.e("PLAYER_ACTIVITY", String.valueOf(position));
            if (position == channels.size() - 1) {
                new_channel_carousel.scrollToPosition(position);
            } else if (position == channels.size() - 2) {
                new_channel_carousel.scrollToPosition(position + 1);
            } else if (position > 1 && position < channels.size() - 2) {
                new_channel_carousel.scrollToPosition(position + 2);
            }

            new Handler().postDelayed(() -> {
                channel_carousel_adapter.setFocusOnPosition(source);
            }, 100);
        }
    }

    /**
     * Inactivity close: shows the close prompt, loops on a pool thread for up to 30 s or until
     * close_player is cleared, then finishes the player if nobody answered and it is not paused.
     * If the user kept it open, close_player is set back to true and the next round is scheduled
     * for the full timeout minus 30 s.
     */
    private class ClosePlayerActivityAfterInActivity extends AsyncTask<Integer, Integer, Integer> {
        private long time1, time2;

        @Override
        protected void onPreExecute() {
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
            // Loops until 30 whole seconds have passed, e.g. 29999 ms gives 29 and keeps looping,
            // 30000 ms gives 30 and stops.
            do {
                time2 = System.currentTimeMillis();
            } while (close_player
                    && (time2 - time1) / 1000 < 30);

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                if (close_player
                        && !activity_paused) {
                    if (surface_view.isPlaying()) {
                        surface_view.stopPlayback();
                    }
                    if (!show_new_close_player_dialog && close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
                        close_player_prompt_dialog.dismiss();
                    } else if (show_new_close_player_dialog && close_player_alert != null && close_player_alert.isShowing()) {
                        close_player_alert.dismiss();
                    }
                    this_activity.finish();

                } else {
                    close_player = true;
                    closePlayerActivityAfterSpecificTime((PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000) - (30 * 1000));
                }
            }
        }

    }

    private boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Resolves and starts a catch-up stream for the PLAYING_CHANNEL channel at timeStart. The
     * background step logs the catch-up change, then either asks the catch-up endpoint for a URL
     * (plus a token when flagged) or, for local content, builds one from the channel.
     * onPostExecute starts playback with the programme found under the ruler pointer or shows the
     * no-stream toast.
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

                int channel_number = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                get_channel_object = database.getChannelByNumber(channel_number);
                get_channel_object = Utils.getRandomLocalVideo(get_channel_object, true);
                // Concatenates stream_url, timeStart and -9000.m3u8, e.g. base/ with 1000 gives
                // base/1000-9000.m3u8.
                get_channel_object.stream_url = get_channel_object.stream_url + timeStart + "-9000.m3u8";

                HashMap<String, String> get_parameters = MakeWebRequests.httpRequestParameters();

                // Request body: the common parameters plus channelNumber, captured from the event,
                // and timestart.
                get_parameters.put("channelNumber", "" + channelNumber);
                get_parameters.put("timestart", "" + timeStart);

                catch_up_osd.startCatchupLoadTimer();

                catch_up_osd.startCatchupLoadTimer();
                // A change with no recorded method is logged as touch/air mouse, and the method is
                // cleared after logging so the next change starts unset.
                if (catch_up_osd.getChangeMethod() == null) {

                    catch_up_osd.setChangeMethod("touch/air mouse");
                }
                SendAnalyticsLogs.logCatchupChange(catch_up_osd.getChangeMethod(), catch_up_osd.getChannelName(), "nativeplayer", catch_up_osd.getProgramName(catch_up_osd.getCatchupStartX()), timeStart, catch_up_osd.getProgramId(catch_up_osd.getCatchupStartX()));
                catch_up_osd.setChangeMethod(null);

                if (!Utils.getLocalContent()) {
                    // executeForJSONObject is synchronous, which is why the request runs in
                    // doInBackground.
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
                                // When several entries come back, the last one's URL, token URL
                                // and token flag are kept.
                                for (CatchUpStreamObject catchUpStreamObject : catchupResponse.response_object) {
                                    channel_url = catchUpStreamObject.streamurl;
                                    token_url = catchUpStreamObject.token_url;
                                    tokenflag = catchUpStreamObject.token;
                                }
                                // With the token flag a second POST to token_url fetches a token,
                                // and its trimmed extra_data is appended to the URL; on failure
                                // the URL is used as is.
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
                        // shows the no-stream message.
                        channel_epg = null;
                    }
                } else {
                    // Local content: a first character of 1 in the trimmed, lowercased token field
                    // triggers the same token fetch.
                    channel_url = get_channel_object.stream_url;
                    token_url = get_channel_object.token_url;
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
                // Any exception leaves channel_url as it was; if it is still null, onPostExecute
                // shows the no-stream toast.
                channel_epg = null;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the UI thread. Playback starts only when both the channel and a stream URL
            // were resolved; otherwise the no-stream message is shown.
            if (get_channel_object != null && channel_url != null) {
                int pointerPosition;
                int pointerX = (int) catch_up_osd.startX;
                int scroll = RuleView.horizontalScrollView.getScrollX();

                // A pixel position: the pointer x plus the ruler's
                // horizontal scroll offset. It is used as the lookup key for the programme name
                // and id. For example, startX 120 with scroll 480 gives 600.
                pointerPosition = pointerX + scroll;

                if (surface_view != null) {
                    // One pixel position keys both lookups, so the logged name and id refer to the
                    // same programme.
                    surface_view.setProgramForLog(catch_up_osd.getProgramName(pointerPosition));
                    surface_view.setProgramIdLog(catch_up_osd.getProgramId(pointerPosition));
                    // The stream starts with access way MAIN_MENU and the channel object loaded in
                    // doInBackground.
                    surface_view.start(get_channel_object, channel_url, "MAIN_MENU");
                    osd.setElapsedMillis(surface_view.getElapsedMillis());
                }
            } else {
                Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Switches the live channel in three steps that share fields. The constructor (UI thread)
     * stops playback and updates the current channel, carousels, prefs and close timer, or opens
     * the pin prompt. doInBackground builds channel_url and updates adult_zone. onPostExecute
     * starts surface_view, possibly after an interstitial. While catchUpPlaying is set the
     * constructor skips its part and onPostExecute does it, then leaves catch-up.
     */
    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {
        TVChannelObject current_channel;
        String channel_url;
        CustomVideoViewChangeChannel param;
        ServerResponseObject token;
        String access_way;
        TVChannelObject channel;
        Boolean show_prompt_dialog;
        /**
         * Category id parsed from a genre-list access way.
         */
        int genres_list_category_id;

        public PlayChannel(CustomVideoViewChangeChannel... customVideoViewChangeChannels) {
            // Cleanup before playing the new channel
            osd.description_linear_layout.setVisibility(View.GONE);
            osd.info_button.setBackgroundResource(R.drawable.info_new);

            osd.program_description.setText("");
            osd.program_description.setScrollY(0);

            if (surface_view != null) {
                // The old stream is stopped and cleared, and the view hidden and shown again,
                // before the new channel is resolved.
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

            // Only the first parameter is read. execute() is called without arguments, so
            // doInBackground works from the fields set here.
            param = customVideoViewChangeChannels[0];
            channel = Utils.getRandomLocalVideo(param.channel, false);
            logChannel = channel.title;
            access_way = param.access_way;

            // Number entry (NUMRA) into a channel outside the current category resets the filter
            // to all channels and rebuilds the carousel with the channel preselected. Because the
            // category was just set to 0, the ternary takes the all-channels branch.
            if (access_way.equals("NUMRA") && current_category_id != ALL_CATEGORIES) {
                if (current_category_id != Integer.valueOf(channel.genre_id)) {
                    current_category_id = ALL_CATEGORIES;
                    channels = (current_category_id == ALL_CATEGORIES) ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
                    channel_carousel_adapter = new ChannelAdapter(this_activity, channels, endlessScroll, current_category_id);
                    for (int counter = 0; counter < channels.size(); counter++) {
                        if (channels.get(counter).channel_number == channel.channel_number) {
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


            // While catchUpPlaying is set the live-channel switch is skipped entirely.
            if (catchUpPlaying == false) {

                osd.setFromCall(true);
                catchUpPlaying = false;
                /**
                 * only try to play that channel if it is different from
                 * the one that is already playing
                 */
                if (current_channel == null || (current_channel != null && current_channel.id != channel.id) || utility.stringCompareIgnoreCase(channel.pin_protected, "true")) {
                    // Locked channels are handled again even when already playing, so selecting
                    // one re-checks access. The carousel is closed first.
                    if (new_channel_carousel.getVisibility() == View.VISIBLE) {
                        new_channel_carousel.setVisibility(View.GONE);
                    }

                    // Up/down switches keep the OSD so the new channel's details stay visible.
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
                            // Example: the access way Carousel click and genres list 12 gives
                            // substring(31) = 12; the prefix is 30 characters followed by a space.
                            if (access_way.contains("Carousel click and genres list")) {
                                genres_list_category_id = Integer.parseInt(access_way.substring(31));
                                current_category_id = genres_list_category_id;
                                refreshMainMenuChannels(current_category_id);
                                setupCarousel();

                            }

                            // The current channel is set before the pin check, so the OSD and
                            // neighbour lookups see it even while it is locked.
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                            surface_view.setCurrentPlayingChannel(channel);

                            osd.setCurrent_playing_channel(channel);

                            // Locked, outside the adult zone and allowed to prompt:
                            // LAST_CHANNEL_VIEWED is set so the prompt steps from this channel,
                            // and the prompt opens. adult_zone still holds the previous channel's
                            // value here, because doInBackground has not run yet.
                            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                                showPasswordPromptDialog(channel, "PlayChannel");
                            } else {
                                // Clearing the entered password makes the next locked channel ask
                                // again.
                                PasswordActivity.password_entered = "";
                                if (last_channel_event != channel.channel_number) {
                                    fromCall = true;
                                    toggleOSD(false);
                                }
                                // The gallery adapter works out the channel's index, and both
                                // carousels are selected from it.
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

                            // Every switch that passes here restarts the inactivity countdown,
                            // e.g. ACTIVITY_TIMEOUT 600 shows the prompt after 570 s.
                            int timeOut = (PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0)) * 1000;
                            closePlayerActivityAfterSpecificTime(timeOut - 30000);

                        }
                    }
                }


            }
            // Finally shows or refreshes the OSD unless the catch-up OSD is the only overlay on
            // screen.
            if (catchUpPlaying == false) {
                if (!(catch_up_osd.getVisibility() == View.VISIBLE && osd.getVisibility() != View.VISIBLE)) {
                    if (catchUpPlaying == false) {
                        toggleOSD(false);
                    }
                }
            }
        }

        @Override
        protected String doInBackground(CustomVideoViewChangeChannel... customVideoViewChangeChannels) {
            boolean get_token = false;
            // channel, access_way and show_prompt_dialog are the ones the constructor stored.
            // Only the first character of the trimmed token field is checked, so any value
            // starting with '1' marks the channel as needing a fetched token.
            boolean token_channel = channel.token.trim().startsWith("1");
            if (token_channel) {
                // A token is fetched when the token URL changed or more than 10 s have passed
                // since the last accepted up/down key; otherwise last_token is reused. Example:
                // same URL, key at 0 s, switch at 4 s → reuse.
                if (!channel.token_url.equals(last_token_url) || (System.currentTimeMillis() - last_key_time) > 10000) {
                    get_token = true;
                }
            }
            Thread.currentThread().setName("PlayChannel");
            channel_url = "";

            // Channels whose DRM platform is none or empty use plain or tokenised URLs; any other
            // value goes through the Ncg2 agent.
            if(channel.drm_platform.equals("none") || channel.drm_platform.isEmpty()){
                if (get_token) {
                    last_token_url = channel.token_url;
                    try {
                        // Retrofit's execute() blocks, so the request stays on the background
                        // thread.
                        HashMap<String, String> httpRequestParameters = MakeWebRequests.httpRequestParameters(Global.getTokenTimestamp());
                        Response<ServerResponseObject> response = new RetrofitHelper().apiService().postLiveTvToken(last_token_url, httpRequestParameters).execute();
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            // The trimmed extra_data is the token, appended directly to
                            // stream_url.
                            last_token = response.body().extra_data.trim();
                            channel_url = channel.stream_url + last_token;
                        } else {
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

                    // Encrypted channels add &&auth= with Utils.getAuth() after a token; without a
                    // fetch, ?auth= is used instead. A failed fetch leaves channel_url empty, so
                    // no auth is added and onPostExecute reports no stream.
                    if (channel.encryption.equals("1") && !channel_url.isEmpty()) {
                        channel_url += "&&auth=" + Utils.getAuth();
                    }
                } else if(channel.encryption.equals("1")) {
                    channel_url = channel.stream_url + "?auth=" + Utils.getAuth();
                } else {
                    // A token channel within the cache window reuses the last fetched token;
                    // a channel whose token flag is not set plays its own URL.
                    channel_url = channel.stream_url + (token_channel ? last_token : "");
                }
            } else {
                // The DRM path runs only after the agent was set up; otherwise channel_url stays
                // empty and the no-stream toast follows.
                if(mNcgSdkWrapper != null) {

                    String playUrl = channel.stream_url;
                    String pallyToken = Global.pallyTok;
                    // Sets a thread policy that permits network access on this pool thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                    StrictMode.setThreadPolicy(policy);

                    String userName = "";
                    try {
                        // The user name is decrypted from prefs with the stored local key; on
                        // failure an empty name is sent.
                        userName = Encryption.Decrypt(PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED,""),
                                PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mNcgSdkWrapper.getNcgAgent().acquireLicenseByToken("examplecustomer", userName, "YOUR_SITE_ID", pallyToken,
                                "https://license.pallycon.com/ri/licenseManager.do", true);
                        // The license is acquired first, then the local web server returns the URL
                        // the player actually opens.
                        channel_url = ncgLocalWebServer.addHttpLiveStreamUrlForPlayback(playUrl, true);

                    } catch (Ncg2Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A locked channel outside the adult zone is remembered for replay after the pin.
            // Otherwise adult_zone follows the channel's lock flag: locked gives true, unlocked
            // gives false.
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

            // Start time in nanoseconds, recorded even when no stream starts.
            if(surface_view!=null)
                surface_view.setStartTime(System.nanoTime());

            // Leaving catch-up: the constructor skipped its setup, so it runs here in the same
            // order, and playback starts directly without the ad check.
            if (catchUpPlaying) {
                catchUpPlaying = false;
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
                            genres_list_category_id = Integer.parseInt(access_way.substring(31));
                            current_category_id = genres_list_category_id;
                            refreshMainMenuChannels(current_category_id);
                            setupCarousel();
                        }
                        PrefsHelper.getInstance().setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                        surface_view.setCurrentPlayingChannel(channel);
                        osd.setCurrent_playing_channel(channel);
                        if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                            showPasswordPromptDialog(channel, "PlayChannel");
                        } else {
                            PasswordActivity.password_entered = "";
                            if (last_channel_event != channel.channel_number) {
                                toggleOSD(false);
                            }
                            // A null or empty URL means no stream, and a toast replaces playback.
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
                        closePlayerActivityAfterSpecificTime(PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                    }
                }
                catchUpPlaying = false;
            } else {
                // The live path repeats the constructor's changed-or-locked test; playback starts
                // only when the channel is not a lock that must prompt.
                if (current_channel == null || current_channel != null && current_channel.id != channel.id || utility.stringCompareIgnoreCase(channel.pin_protected, "true")) {
                    if (!PlayerActivity.this.isFinishing()) {
                        if (surface_view != null) {
                            if (!utility.stringCompareIgnoreCase(channel.pin_protected, "true") || adult_zone || !show_prompt_dialog) {
                                if (channel_url == null || utility.stringCompareIgnoreCase(channel_url, "")) {
                                    Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                                } else {
                                    // The interstitial is shown only when loaded and ADMOB_ACTIONS
                                    // is exactly 8, parking the channel for onAdClosed. Otherwise
                                    // the counter goes up and playback starts, e.g. a switch at 7
                                    // plays and stores 8, and the next switch shows the ad.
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

    /**
     * TimerTask that, when run, shows a long toast with a fixed message on the UI thread.
     */
    public class pallyconAction extends TimerTask {
        @Override
        public void run() {
          PlayerActivity.this.runOnUiThread(() -> {
              Toast.makeText(PlayerActivity.this,"Ju lutem prisni",Toast.LENGTH_LONG).show();
          });
        }
    }

    /**
     * First setup. A non-cancelable dialog is shown; the background step loads views, state,
     * animations and the channel list and picks the starting channel; onPostExecute wires
     * listeners, adapters and the pin prompt and plays that channel with the prompt allowed. A
     * result of -1 shows only an error toast, unless the app is in the background.
     */
    private class InitializeActivity extends AsyncTask<Integer, Integer, Integer> {

        int channel_to_play;
        ArrayList channelNumbers;
        TVChannelObject playing_channel;

        @Override
        protected void onPreExecute() {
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
            // Carousel list for the starting category.
            channels = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content)
                    : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);

            channelNumbers = new ArrayList();
            for (int i = 0; i < channels.size(); i++) {
                channelNumbers.add(channels.get(i).channel_number);
            }

            try {
                if (current_category_id == ALL_CATEGORIES) {
                    first_channel = DatabaseQueries.getFirstChannel(is_adult_content,ALL_CATEGORIES);
                } else {
                    first_channel = DatabaseQueries.getFirstChannel(is_adult_content,current_category_id);
                }

                if (first_channel != null) {
                    channel_to_play = first_channel.channel_number;

                    // Starting channel: the last viewed when resuming with no filter; the first
                    // for one client setting; the last viewed when resuming and it belongs to the
                    // filtered category; otherwise the first.
                    if (PrefsHelper.getInstance().isSet(BraradexCacheKey.LAST_CHANNEL_VIEWED)) {
                        // LAST_CHANNEL_VIEWED is stored as a string; a non-numeric value throws
                        // and the task returns -1.
                        int last_channel_viewed = Integer.parseInt(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED));
                        if (shouldContinueLastChannel && current_category_id == ALL_CATEGORIES) {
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

                // A stored number no longer in the database falls back to first_channel.
                try {
                    if (DatabaseQueries.getChannelByNumber(channel_to_play) != null) {
                        playing_channel = DatabaseQueries.getChannelByNumber(channel_to_play);
                    } else {
                        playing_channel = first_channel;
                    }
                } catch (Exception e) {
                    playing_channel = first_channel;
                }

                if (playing_channel != null) {
                    // A locked starting channel is replaced by first_channel unless a scheduled
                    // notification asked to open a locked one; that flag is consumed here.
                    if (utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && !GCMinfoActivity.openScheduledPinProtected) {
                        playing_channel = first_channel;
                    } else if (GCMinfoActivity.openScheduledPinProtected) {
                        GCMinfoActivity.openScheduledPinProtected = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
                    if (!isApplicationSentToBackground(PlayerActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.errorgettingchannels) + " #1", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setEventListeners();
                    initializeAdapters();
                    setPasswordPromptDialog();
                    if (playing_channel != null) {
                        // Started with the prompt allowed, so a locked start still asks for the
                        // pin.
                        new PlayChannel(new CustomVideoViewChangeChannel(playing_channel, "MAIN_MENU", true)).execute();
                    }
                }
            }
        }
    }

/**
 * Swipe channel change, run on the UI thread in onPostExecute: direction 1 plays the next channel
 * and 0 the previous, within the current category, unless the grid menu is open. It also hides
 * channels_gridview and clears the number display.
 */
private class SwitchChannelWithSwipe extends AsyncTask<Integer, Integer, Integer>{
    	
    	private int dir; // 1 left,0 right
    	
        private SwitchChannelWithSwipe(int direction) {
        	dir=direction;
        	
        }

        protected void onPreExecute(){
        }
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("ChannelChangeTask1");
        	 
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	if (isFinishing()) return;
         	            
            if(channels_gridview.getVisibility()==View.VISIBLE){
            	  channels_gridview.setVisibility(View.GONE);
              }
           
            if(surface_view.getCurrentPlayingChannel()!=null && grid_view_menu_layout.getVisibility()!=View.VISIBLE){
            
            if(dir==1){
            	TVChannelObject channel_left = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, true,is_adult_content);
               // With no neighbour nothing plays, but the change is still logged against the
               // current channel.
               if(channel_left==null){ channel_left = surface_view.getCurrentPlayingChannel(); }
            
         	   else{
         		   if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(channel_left.pin_protected, "true")){		         	         		
         		    playTimeLogTimer.cancel();
                	playTimeLogTimer = new Timer();  
             		new PlayChannel(new CustomVideoViewChangeChannel(channel_left, "swipe_left",false)).execute();
         		   }
         		   else{
            	    	playTimeLogTimer.cancel();
                	    playTimeLogTimer = new Timer();  
                		new PlayChannel(new CustomVideoViewChangeChannel(channel_left, "swipe_left",true)).execute();
         		   }
            	}
            	new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"swipe",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),channel_left.title).execute(0);       	   
            	PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_left.title);
          }
            else if(dir == 0){
            	TVChannelObject channel_right = DatabaseQueries.getNextChannel(surface_view.getCurrentPlayingChannel().channel_number, current_category_id, false,is_adult_content);
            	if(channel_right==null){ channel_right = surface_view.getCurrentPlayingChannel(); }
            	else{
            		if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered)) || !utility.stringCompareIgnoreCase(channel_right.pin_protected, "true")){
            	    playTimeLogTimer.cancel();
                	playTimeLogTimer = new Timer();   	
                    new PlayChannel(new CustomVideoViewChangeChannel(channel_right, "swipe_right",false)).execute();
            		}
            		else{
                	playTimeLogTimer.cancel();
                	playTimeLogTimer = new Timer();   	
                	new PlayChannel(new CustomVideoViewChangeChannel(channel_right, "swipe_right",true)).execute();
            		}
            	}
            	new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"swipe",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),channel_right.title).execute(0);
            	PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel_right.title);
            }
            }
            
            channelSwitcher.setText("");
            
        }
    };
	
    /**
     * Applies the typed digits: parses channelSwitcher's text and plays that channel when it
     * exists and differs from the current one, saves its gallery position and logs it. Non-numeric
     * text shows an invalid-channel toast; an unknown number only clears the display.
     */
    private class SwitchChannelWithNumber extends AsyncTask<Integer, Integer, Integer>{    
        @Override
        protected Integer doInBackground(Integer... params) {
        	Thread.currentThread().setName("ChannelChangeTask");
        	        	 
			return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
        	if (isFinishing()) return;
         	           
        	channelSwitcher.setVisibility(View.GONE);
        	//play channel here
        	TVChannelObject chan=null;
        	try{ chan = DatabaseQueries.getChannelByNumber(Integer.parseInt(channelSwitcher.getText().toString().trim())); }
        	catch(Exception e){ Toast.makeText(PlayerActivity.this, getString(R.string.notvalidchannel), Toast.LENGTH_LONG).show();  channelSwitcher.setText(""); return; }
        	TVChannelObject current_playing_ch = surface_view.getCurrentPlayingChannel();
        	if(chan!=null && current_playing_ch!=null
        			&& chan.id!=current_playing_ch.id) {
        		// The lock flag is not checked here: the prompt is allowed unless the pin was
        		// entered, and PlayChannel still asks only for a locked channel.
        		if((utility.stringCompareIgnoreCase(pin,PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered))){
        		playTimeLogTimer.cancel();
            	playTimeLogTimer = new Timer();   	
        		// NUMRA makes PlayChannel drop the category filter if the channel lies outside it.
        		new PlayChannel(new CustomVideoViewChangeChannel(chan, "NUMRA",false)).execute();
        		}
        		else{
        	    playTimeLogTimer.cancel();
            	playTimeLogTimer = new Timer();   	
            	new PlayChannel(new CustomVideoViewChangeChannel(chan, "NUMRA",true)).execute();
        		}
        		
        	}
        	
        	for(int i=0;i<channels.size();i++){
            	if(chan!=null && channels.get(i).title.equals(chan.title)) PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, i);
            }
        	
        	channelSwitcher.setText("");
        	
        	if(chan!=null){
        		new SendLog(PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),"number",PrefsHelper.getInstance().getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0),chan.title).execute(0);
           }
        }
    };

/**
 * Lays out the Gallery on the UI thread: reloads channels, reads the display width into metrics
 * and widthPixelScreen (used by onFling and refreshGenreListLayout), sizes the gallery for that
 * width, and attaches a new adapter and listeners.
 */
public class SetupChannelGallery extends AsyncTask<String, String, String> {
	
	@Override
	protected void onPreExecute() {
    }
	
	
	@Override
	protected String doInBackground(String... args) {
	
		return null;
	}
	
	
	
	@Override
	protected void onPostExecute(String result) {
		if(PlayerActivity.progress_dialog!=null && PlayerActivity.progress_dialog.isShowing()){ PlayerActivity.progress_dialog.dismiss(); }
	     ChannelGallery = findViewById(R.id.channel_icon_gallery);
	     
	     channels = current_category_id==ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content ) : DatabaseQueries.getAllObjectChannels(current_category_id,is_adult_content );
	     
	     if(ChannelGallery!=null){ ChannelGallery=null; ChannelGallery = findViewById(R.id.channel_icon_gallery); ChannelGalleryAdapter=null; }
	        metrics = new DisplayMetrics();               
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		    widthPixelScreen=metrics.widthPixels;	
		    int width =widthPixelScreen;	
		    
		    
		 // Mobile heights: 130 dp from 2000 px wide, else width/11 passed as dp, e.g. 1080 px
		 // gives 98 dp; spacing is 23 dp on the widest screens, 20 dp otherwise.
		 if(Utils.isMobile()){  
				 if(width>=2000 ){
				    	int px = Utils.convertDPI(PlayerActivity.this, 130);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 23);
			            ChannelGallery.setSpacing(px);
			            ChannelGallery.setPadding(0, 0, 0, 5);
				    }
				 else if(width>=1400 && width<2000){
				    	int px = Utils.convertDPI(PlayerActivity.this, width/11);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 20);
			            ChannelGallery.setSpacing(px);
				   
				    }
				    else{
				    	int px = Utils.convertDPI(PlayerActivity.this, width/11);
			            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			            ChannelGallery.setLayoutParams(myParams);
			            px = Utils.convertDPI(PlayerActivity.this, 20);
			            ChannelGallery.setSpacing(px);
			            ChannelGallery.setPadding(0, 0, 0, 2);
				    }
		}
		else{
			// TV and box use a fixed height from resources.
			LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getInteger(R.integer.livetv_old_carosuel_layout_height));
	        ChannelGallery.setLayoutParams(myParams);
		}
	     
	     
	     ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(PlayerActivity.this,channels);
	     ChannelGallery.setAdapter(ChannelGalleryAdapter);	            	     
	     
	     ChannelGallery.requestFocus();
	     ChannelGallery.requestFocusFromTouch();
	     
	     PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");
	     setupCarouselListeners();
	}
	}

    /**
     * Adapter for the side bar and the genre list. The constructor stores the list in the
     * activity's category_list and reorders it, so each new instance replaces and edits that
     * shared field. Rows use the mobile or standard layout, carry the category id as their tag,
     * and on mobile the selected row gets its own background colour.
     */
    public  class CategoryAdapter  extends ArrayAdapter<ChannelCategoryObject> {
    	private final Context context;
    	private int selectedIndex;
    	private int selectedColor = Color.parseColor("#78696969");

    	public CategoryAdapter(Context context, List<ChannelCategoryObject> cat_list) {
    		super(context, R.layout.category_item, cat_list);
    		this.context = context;
    		// getCount and getView read this shared field.
    		category_list= cat_list;
    		reArrangeList();
    	}

    	/**
    	 * notifyDataSetChanged redraws the rows so the highlight moves.
    	 */
    	public void setSelectedIndex(int position){
    		selectedIndex = position;
    		notifyDataSetChanged();
    	}

    	@Override
    	public int getCount() {
    		return category_list.size();
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(convertView==null){
    			if(Utils.isMobile()){
    				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				convertView = inflater.inflate(R.layout.category_item_mobile, parent, false);
    			}
    			else{
    				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				convertView = inflater.inflate(R.layout.category_item, parent, false);
    			}
    		}
    		
    		

    		TextView textView = convertView.findViewById(R.id.category);
    		textView.setText(category_list.get(position).name);
    		
    		convertView.setTag(category_list.get(position).id);
    		if (Utils.isMobile()){
    			// selectedIndex starts at 0, so row 0 is highlighted until another row is chosen.
    			if(selectedIndex!=-1 && position == selectedIndex){
    				convertView.setBackgroundColor(Color.parseColor("#80000000"));
    			}
    			else{
    				convertView.setBackgroundColor(selectedColor);
    			}
    		}
    		
    		return convertView;
    	}


    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	private class ViewHolder {
    		TextView tv;
    	}

    	// drops empty categories and moves category 666 to the second position
    	private void reArrangeList(){
    		// Stepping i back after a removal keeps the next item from being skipped. A 666 found
    		// past index 1 is inserted at 1 and its old copy, now at i+1, removed. Example with
    		// every category non-empty: [0, 3, 5, 666] becomes [0, 666, 3, 5].
    		for(int i=0;i < category_list.size();i++){
 				if(category_list.get(i).id!=ALL_CATEGORIES){
 					
        			// One channel query per category; categories with no channels under the adult
        			// filter are dropped, while ALL_CATEGORIES is kept.
        			if(DatabaseQueries.getAllObjectChannels(category_list.get(i).id,is_adult_content).size()==0){
        				category_list.remove(category_list.get(i));
        				i--;
 					}
        			else if(category_list.get(i).id==666 && i>1){
 					  category_list.add(1, category_list.get(i));	
 					  category_list.remove(i+1);
 					}
        			
 				}
        		
 			}
    	}

    }
}
