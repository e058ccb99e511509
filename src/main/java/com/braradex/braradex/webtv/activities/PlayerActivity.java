package com.braradex.braradex.webtv.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.inka.ncg2.Ncg2LocalWebServer;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.adapters.TwoWayGridView;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.dashboard.LocalImageAdapter;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.EpgObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.firebase.PushNotificationLayout;
import com.braradex.braradex.webtv.pallycon.GlobalPallyCon;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapper;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapperListenerImpl;
import com.braradex.braradex.webtv.util.AdMobUtil;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.TopicSubscriber;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * Player screen for live TV and catch-up streams.
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    /**
     * Runs on a background thread, so it reads the OSD's current program off the UI thread.
     */
    public class SendScreenLogCatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            // Pool threads are reused, so this name stays on the thread for later tasks until
            // another one renames it.
            Thread.currentThread().setName("SleepTask");


            SendAnalyticsLogs.logScreenView("catchup", PrefsHelper.getInstance().getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), osd.getCurrentProgram(), "nativeplayer");

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

    }

    /**
     * The background step does nothing. The task is used so that onPostExecute runs the fade-out
     * on the UI thread after a handler posts the runnable.
     */
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // onPostExecute can arrive after the activity has started closing. Skipping the
            // fade-out then avoids touching views that are being torn down.
            if (!PlayerActivity.this.isFinishing()) {
                Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Same guard as the catch-up OSD: the views of a finishing activity are left alone.
            if (!PlayerActivity.this.isFinishing()) {
                Utils.setViewGoneWithAnimation(osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    class GetServerTime extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("GetServerTime");

            try {
                // Both paths take the device clock. Only the returned code tells success from
                // failure.
                server_time_utc.setTime(Calendar.getInstance().getTime());
                return Utils.RESPONSE_OK;
            } catch (Exception e) {
                server_time_utc.setTime(Calendar.getInstance().getTime());
                return Utils.RESPONSE_ERROR;
            }
        }
    }

    static final int READ_PHONE_STATE_NCG = 1;
    public static ProgressDialog progress_dialog;
    /**
     * Static, so it is created once per class load and shared by every player instance.
     */
    public static Timer MyTimer = new Timer();
    public static boolean osdCatchp = false;
    protected Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    private Point ScreenSize;
    private String access_way_after_admob;
    private long activityStartTime;
    private AdMobUtil adMobUtil;
    private TVChannelObject adult_channel;
    String adult_channel_access_way;
    private ImageView adult_channel_icon;
    private TextView adult_channel_name;
    private TVChannelObject adult_channel_to_play;
    private boolean adult_zone;
    CatchUpRuler catch_up_osd;
    private List<ChannelCategoryObject> category_list;
    int channelNumber;
    protected TextView channelSwitcher;
    private TVChannelObject channel_after_admob;
    private ChannelAdapter channel_carousel_adapter;
    private ServerResponseObject<EpgObject> channel_epg;
    List<TVChannelObject> channel_list;
    private String channel_url_after_admob;
    private String channelname;
    private ArrayList<TVChannelObject> channels;
    public TwoWayGridView channels_gridview;
    private AlertDialog close_player_alert;
    private TextView close_player_message;
    private Dialog close_player_prompt_dialog;
    private LocalImageAdapter cover_image_adapter;
    public int current_category_id;
    private TextView date_;
    private Button enter_btn;
    private TVChannelObject first_channel;
    public ImageView genre;
    public ListView genresList;
    public GestureDetector gestureDetector;
    private TVChannelObject get_channel_object;
    public LinearLayout grid_view_menu_layout;
    protected Animation grow;
    public Handler handler;
    private int height;
    private int lastPos;
    public Button last_channel_icon;
    public int last_height;
    private View last_view;
    public int last_width;
    public String liveEpg;
    Timer liveTvSceen;
    public String logChannel;
    private ImageView logo_view;
    private Ncg2SdkWrapperListenerImpl mNcg2SdkListener;
    private Ncg2SdkWrapper mNcgSdkWrapper;
    private BraradexViewModel braradexViewModel;
    public DisplayMetrics metrics;
    private Ncg2LocalWebServer ncgLocalWebServer;
    protected HorizontalGridView new_channel_carousel;
    private Button ok_btn;
    public OsdBox osd;
    private Dialog password_prompt_dialog;
    private ImageView pause_image_view;
    private String programIdLog;
    public ProgressDialog progress_dialog2;
    private ProgressDialog progress_dialog_init;
    private PushNotificationLayout pushNotificationLayout;
    private boolean shouldContinueLastChannel;
    private boolean show_new_carousel;
    private boolean show_new_channel_menu;
    private boolean show_new_close_player_dialog;
    protected Animation shrink;
    public ListView side_bar;
    private int side_bar_category_id;
    protected int side_bar_position;
    protected Animation slide_left_right_animation;
    protected Animation slide_right_left_animation;
    protected Animation standart_fade_in_animation;
    protected Animation standart_fade_out_animation;
    public CustomVideoView surface_view;
    private int temporary_current_category_id;
    public Activity this_activity;
    public GridView wide_channels_gridview;
    private int widthPixelScreen;
    /**
     * Category id that stands for every category rather than a single one.
     */
    private final int ALL_CATEGORIES = 0;
    public Calendar server_time_utc = Calendar.getInstance();
    public boolean shortPress = false;
    public boolean fromCall = false;
    public String timeStart = "";
    public boolean is_adult_content = true;
    protected String pin = "";
    protected Handler handler3 = new Handler();
    /**
     * Each run builds a new task, because an AsyncTask instance can be executed only once. Running
     * the same instance again throws IllegalStateException.
     */
    protected Runnable Dismiss_OSD_display = () -> new Dismiss_OSD_display().execute(0);
    protected Runnable Dismiss_OSD_CatchUp = () -> new Dismiss_OSD_CatchUp().execute(0);
    /**
     * Month/day/year with a 24-hour clock. SimpleDateFormat is not thread-safe, so use this
     * instance from one thread only.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * These fonts load during field initialisation, before onCreate. Utils.getContext() must
     * already be set, and each asset file must exist, or createFromAsset throws.
     */
    private Typeface avenirBlack = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Black.ttf");
    private Typeface avenirMedium = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Medium.ttf");
    private Typeface avenirHeavy = Typeface.createFromAsset(Utils.getContext().getAssets(), "fonts/Avenir-Heavy.ttf");
    private boolean from_GenresOnClick = false;
    private EventBus bus = EventBus.getDefault();
    private Timer pallyconTimer = new Timer();
    private boolean close_player = true;
    private int last_channel_event = 0;
    private Handler handler2 = new Handler();
    private boolean activity_paused = false;
    private String current_program_log = "";
    private boolean endlessScroll = false;
    private GlobalPallyCon mGlobal = GlobalPallyCon.getInstance();
    private String last_token = "";
    private long last_key_time = 0L;
    private String last_token_url = "";
    private Runnable GetServerTime = () -> new GetServerTime().execute("");
    private Runnable UpdateProgressBar = () -> {};
    private Runnable swithChannelWithNumber = () -> new SwitchChannelWithNumber().execute(0);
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
     * Keeps current_category_id in step with category changes broadcast elsewhere in the app.
     */
    private BroadcastReceiver currentCategoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the sender exactly. If the extra is missing, the id
            // falls back to 0, the same value as ALL_CATEGORIES.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("channel-category-update")) {
                current_category_id = intent.getIntExtra("current-category", 0);
            }
        }
    };
    private boolean sendExitLog = true;
    // Shows an incoming push notification on top of the player.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Old content is removed first, so only the latest notification is shown.
            pushNotificationLayout.setVisibility(View.VISIBLE);
            pushNotificationLayout.removeAllViews();
            pushNotificationLayout.initView(PlayerActivity.this, intent.getExtras());
        }
    };

    /**
     * True when the top task belongs to another package. An empty task list counts as still in the
     * foreground and returns false.
     */
    public static boolean isApplicationSentToBackground(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            return !runningTasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Builds a centred white anti-aliased text style. The size of 20 is in raw pixels and does not
     * scale with screen density.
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


    @Override
    public void onDestroy() {
        bus.unregister(this);
        DashboardActivity.defaultOrExo = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. This line relies on the receiver being registered on every path that reaches
        // onDestroy.
        unregisterReceiver(currentCategoryReceiver);
        super.onDestroy();


        // progress_dialog is static and shared by all instances. It is cleared here only when it
        // is still showing.
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (progress_dialog2 != null && progress_dialog2.isShowing()) {
            progress_dialog2.dismiss();
            progress_dialog2 = null;
        }
        // The log callback is removed before playback stops, so it cannot run against a stopped
        // view. Nulling the field keeps later lifecycle calls from using it.
        if (surface_view != null) {
            handler2.removeCallbacks(sendlogRunnable);
            surface_view.stopPlayback();
            surface_view = null;
        }

        if(password_prompt_dialog != null && password_prompt_dialog.isShowing()){
            password_prompt_dialog.dismiss();
            // Renames the calling thread, which in lifecycle callbacks is the main thread.
            Thread.currentThread().setName("Live");
            password_prompt_dialog = null;
        }



        // When the newer close-player dialog is in use, the old prompt is left untouched.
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

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
        activity_paused = true;

        // The live_tv topic and the push receiver are handled only on smart TVs and boxes. Keep
        // this check in step with the place where they are set up.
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

        // Same rule as onDestroy: the old close prompt is dismissed only when the newer dialog is
        // off.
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

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // A dialog left showing by an earlier instance is closed when the player becomes visible.
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        // A cancelled Timer accepts no new tasks. This timer cannot be reused, which holds only
        // because the activity finishes at the end of this method.
        liveTvSceen.cancel();


        // Counts a player exit toward the ad counter. A missing key starts from 0.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);

        super.onStop();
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

        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);
        // Releases the shared DRM SDK wrapper. Any other screen using it needs to set it up again.
        Ncg2SdkWrapper.getInstance().release();



        // Only a request to the runtime; no collection is guaranteed.
        System.gc();

        // The player is closed every time it leaves the foreground, so coming back starts a new
        // instance rather than resuming this one.
        finish();

    }
}
