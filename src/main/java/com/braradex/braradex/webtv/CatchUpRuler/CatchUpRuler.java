package com.braradex.braradex.webtv.CatchUpRuler;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.CatchUpObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.epg.ScheduleEpgFragmentDialog;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Server;
import com.braradex.braradex.webtv.util.TimezoneUtil;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.visualon.LiveTvPlayerSuperclass;
import com.braradex.braradex.webtv.web.EventCatchUp;
import com.braradex.braradex.webtv.web.CatchUpStartTimeEvent;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CatchUpRuler extends RelativeLayout {


    /**
     * Set by startCatchupLoadTimer to System.nanoTime(); it is static, so the last call from any
     * instance wins.
     */
    public static long CatchupstartTime;
    /**
     * nanoTime mark taken by startLogCatchupTimer, static like CatchupstartTime.
     */
    public static long logCatchupChangeStartTime;
    protected LinearLayout days_layout;
    View v;
    /**
     * Whole minutes of elapsed time that updatetv has already applied to timeLabel; startTimer
     * resets it to 0.
     */
    public int shownElapsedMinutes;
    public boolean catchup_Pressed;
    public Button goToLive;
    public Button right1;
    public Button right2;
    public Button left1;
    public Button left2;
    public Button day1;
    public Button day2;
    public Button day3;
    public Button day4;
    public Button day5;
    public Button day6;
    public Button day7;
    public Button today;
    private Button newerDay;
    public Handler handler;
    public TextView timeLabel;
    /**
     * Marker offset: scrollX + startX is the content x under the marker, and content x startX + h
     * * gap * RuleView.unit is hour h of the loaded day.
     */
    public float startX;
    /**
     * Pixel width of one ruler step; gap * RuleView.unit is one hour, and setpositionOfButton
     * turns m minutes into m / 6 * gap pixels.
     */
    float gap;
    public int catchupStartX;
    public boolean fromEPG = false;
    /**
     * Programme buttons of the loaded day in response order; startPx and endPx hold each one's
     * left and right content x at the same index.
     */
    public ArrayList<Button> listOfSelectedDayButtons = new ArrayList<>();
    /**
     * 0 for today and 1 to 7 for days back; it is sent negated as the request's day and used by
     * getSeconds, and updatetv lowers it by one at midnight.
     */
    int dayNumber = 0;
    /**
     * Set by updatetv just before it scrolls the ruler, so the change listener treats that scroll
     * as a timed advance; a Timer clears it 500 ms later.
     */
    public boolean timerTicked = false;
    /**
     * Set after updatetv crosses midnight; the listener's timed path then takes the marker time as
     * its new base before a Timer clears it after 500 ms.
     */
    public boolean dayChanged = false;
    /**
     * Runs of PlayTimeLog so far; each run adds one, and the logged play time is this count times
     * five minutes.
     */
    public int playTimeTicks = 0;
    public String channelName;
    public RuleView ruleView;
    int firsTimeRunning = 0;
    /**
     * How the position was last chosen: "ditet" from a day button, "shigjeta" from an arrow
     * button, "EPG" from a programme button click not reached through the EPG dialog.
     */
    public String changeMethod;
    public String playerType;
    private MyHorizontalScrollView horizontalScrollView;
    ScheduleEpgFragmentDialog dialog;
    private DialogDismissListener dialogDismissListener;
    RelativeLayout rl;
    RelativeLayout linearLayout;
    long difference;
    long startTime;
    /**
     * Calls to setpositionOfButton since the last response reset it; it equals epgTotal on the
     * last kept entry when every entry has a time part.
     */
    int programmeCount;
    /**
     * markerHour and minutes hold the ruler time last taken from the change listener, with 24:00
     * clamped to 23:59; updatetv adds elapsed time to them.
     */
    int markerHour;
    int minutes;
    int hours, hours1;
    int minutes1;
    /**
     * Number of entries kept from the latest response: its size, cut at the index of the first
     * entry whose start hour is lower than the one before it.
     */
    int epgTotal;
    LayoutInflater mInflater;
    private View completeCatchUpRuler;
    /**
     * Activity holding this view, taken from getContext() in onFinishInflate; UI-thread hops and
     * player calls go through it.
     */
    private Activity thisActivity;
    private Typeface avenirLight = Typeface.createFromAsset(getContext().getAssets(),
            "fonts" + "/" + "avenir-light.ttf");
    private Typeface avenirMedium = Typeface.createFromAsset(getContext().getAssets(),
            "fonts" + "/" + "Avenir-Medium.ttf");
    private Typeface avenirHeavy = Typeface.createFromAsset(getContext().getAssets(),
            "fonts" + "/" + "Avenir-Heavy.ttf");
    private Typeface avenirRoman = Typeface.createFromAsset(getContext().getAssets(),
            "fonts" + "/" + "Avenir-Roman.ttf");
    /**
     * Channel number read from preferences on each day click, 1 when none is stored; goLive and
     * goToLive restart this channel.
     */
    private int playingChannel;
    /**
     * While true, updatetv does nothing; the focused-button path of the listener sets it and
     * startTimer clears it.
     */
    boolean stopTimer = false;
    /**
     * Set when a programme button click scrolls the ruler; the listener's focused-button path runs
     * only while it is false.
     */
    boolean clicked = false;
    ArrayList<Button> myList = new ArrayList<>();
    ArrayList<Integer> startPx = new ArrayList<Integer>();
    ArrayList<Integer> endPx = new ArrayList<Integer>();
    /**
     * False until the first entry of a response is handled; that first call clears the button
     * lists and measures the entry back from midnight, and onResponse sets it false again after
     * laying out.
     */
    boolean leftmostButton = false;
    /**
     * Holds the pending goLive task; dropGoLive cancels and replaces it before each new choice.
     */
    Timer duration_timer = new Timer();
    Context mycontext;
    private EventBus bus = EventBus.getDefault();

    /**
     * Field initializers, including the four Typeface loads that call getContext(), run after
     * super(context, attrs), so the context is already set for them. The constructor then fixes
     * gap and startX before init wires the listeners that read them.
     */
    public CatchUpRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mycontext = context;
        mInflater = LayoutInflater.from(context);
        if (Utils.isMobile()) {
            // gap is 20 dp in pixels on every device type; startX is half the layout width
            // (DashboardActivity.layoutWidth on phones, the screen width otherwise) less the
            // horizontal margin.
            gap = Utils.dip2px(context, 20);
            startX = DashboardActivity.layoutWidth / 2.0F - getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {
            gap = Utils.dip2px(context, 20);
            startX = Utils.getScreenWidth(context) / 2.0F - getResources().getDimension(R.dimen.activity_horizontal_margin);
        }
        // Registration lets the default EventBus deliver EventCatchUp posts to onEvent; the
        // isRegistered check keeps the same instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        init();

    }

    /**
     * Inflates the phone or larger-screen layout into this view, looks up its children and
     * attaches the click, long-click and key handlers. It runs from the constructor, before
     * onFinishInflate sets thisActivity, so the handlers can use thisActivity only once they fire.
     */
    public void init() {
        handler = new Handler();
        mInflater = LayoutInflater.from(getContext());
        if (Utils.isMobile()) {
            v = mInflater.inflate(R.layout.activity_catch_up_mob, this, true);
        } else {
            v = mInflater.inflate(R.layout.activity_catch_up, this, true);
        }
        v.setLayerType(LAYER_TYPE_SOFTWARE, null);

        timeLabel = v.findViewById(R.id.tv);
        timeLabel.setTypeface(avenirMedium);
        // Placeholder only; onFinishInflate sets "0.0" and the ruler listener writes HH:MM later.
        timeLabel.setText(" Custom RelativeLayout");

        ruleView = findViewById(R.id.rule_view);

        linearLayout = findViewById(R.id.linearLayout);

        goToLive = v.findViewById(R.id.goToLive);
        goToLive.setTypeface(avenirHeavy);
        day7 = v.findViewById(R.id.day7);
        day6 = v.findViewById(R.id.day6);
        day5 = v.findViewById(R.id.day5);
        day4 = v.findViewById(R.id.day4);
        day3 = v.findViewById(R.id.day3);
        day2 = v.findViewById(R.id.day2);
        day1 = v.findViewById(R.id.day1);
        today = v.findViewById(R.id.today);


        // Row of day buttons, handed out through getDaysLayout.
        days_layout = v.findViewById(R.id.days_layout);

        // Today keeps newerDay null. There is no newer day to fall back to when updatetv crosses
        // midnight.
        today.setOnClickListener(view -> {
            // Today's click: dayNumber 0 loads the current day, and the ruler position decides
            // whether playback starts.
            changeMethod = "ditet";
            dayNumber = 0;
            today.setActivated(true);
            // Channel 1 is used when no playing channel is stored.
            playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
            // The background task only posts back to the UI thread, so getCathUpEpg runs after
            // this click handler returns; the scroll check and event post below run before the new
            // buttons exist.
            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = null;
                    getCathUpEpg(dayNumber, playingChannel, today, today, day1, day2, day3, day4, day5,
                            day6, day7);
                });
            });

            // One is taken off getCurrerntTimeInFloat before scaling by the hour width gap *
            // RuleView.unit, matching updatetv, which passes hours + minutes / 60 + 1 to
            // setScaleScrollByTime. A reading of 15.5 with a 200 px hour gives (15.5 - 1) * 200 =
            // 2900.
            int nowScrollX = (int) ((RuleView.getCurrerntTimeInFloat() - 1) * gap * RuleView.unit);
            // If the ruler is scrolled beyond now, it snaps back to now. Otherwise the player is
            // asked to play from the time shown in timeLabel.
            if (RuleView.horizontalScrollView.getScrollX() > nowScrollX)
            {
                startTimer();
                RuleView.setScaleScrollByTime(RuleView.getCurrerntTimeInFloat());
            } else {
                dropGoLive();
                startTimer();
                // getSeconds turns timeLabel's HH:MM on the chosen day into epoch seconds;
                // catchupStartX then keeps the content x under the marker at the moment of the
                // request.
                EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
                catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
            }
        });

        // Each older day passes itself as currentButton and passes newerDay, the button one day
        // newer, in that newer button's slot. updatetv later opens newerDay when playback crosses
        // midnight.
        day1.setOnClickListener(view -> {
            // Every older-day button sets changeMethod to "ditet" and clears today's activated
            // state; the load then activates only the chosen button.
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 1 requests day -1 and makes getSeconds use yesterday's date.
            dayNumber = 1;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = today;
                    getCathUpEpg(dayNumber, playingChannel, day1, newerDay, day1, day2, day3, day4, day5, day6, day7);
                });
            });

            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            // dropGoLive drops the return-to-live of an earlier choice, startTimer restarts the
            // elapsed clock, and the event asks the player to start from timeLabel's time on that
            // day; dayNumber 1 with "20:15" carries yesterday 20:15 as epoch seconds.
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day2.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 2 asks for day -2, and getSeconds goes back two dates.
            dayNumber = 2;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    // newerDay fills day1's slot, so the load deactivates day1 through that slot
                    // and activates day2 as currentButton.
                    newerDay = day1;
                    getCathUpEpg(dayNumber, playingChannel, day2, today, newerDay, day2, day3, day4, day5, day6, day7);
                });
            });

            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day3.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 3: the request asks for day -3 and getSeconds goes three dates back.
            dayNumber = 3;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    // day2 is the button one day newer than day3, and updatetv opens it if
                    // playback passes midnight.
                    newerDay = day2;
                    getCathUpEpg(dayNumber, playingChannel, day3, today, day1, newerDay, day3, day4, day5, day6, day7);
                });
            });

            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day4.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 4: day -4 on the server and four dates back for the start time.
            dayNumber = 4;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = day3;
                    getCathUpEpg(dayNumber, playingChannel, day4, today, day1, day2, newerDay, day4, day5, day6, day7);
                });
            });

            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day5.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 5 selects the fifth day back.
            dayNumber = 5;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);

            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = day4;
                    getCathUpEpg(dayNumber, playingChannel, day5, today, day1, day2, day3, newerDay, day5, day6, day7);
                });
            });

            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day6.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 6 selects the sixth day back.
            dayNumber = 6;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = day5;
                    getCathUpEpg(dayNumber, playingChannel, day6, today, day1, day2, day3, day4, newerDay, day6, day7);
                });
            });
            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        day7.setOnClickListener(view -> {
            changeMethod = "ditet";
            today.setActivated(false);
            // dayNumber 7 is the oldest day offered; its newerDay is day6.
            dayNumber = 7;
            playingChannel = PrefsHelper.getInstance().getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
            AsyncTask.execute(() -> {
                thisActivity.runOnUiThread(() -> {
                    newerDay = day6;
                    getCathUpEpg(dayNumber, playingChannel, day7, today, day1, day2, day3, day4, day5, newerDay, day7);
                });
            });
            if (dayNumber == -1 || timeLabel.getText().toString() == null) {
                return;
            }
            dropGoLive();
            startTimer();
            EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
            catchupStartX = RuleView.horizontalScrollView.getScrollX() + (int) startX;
        });

        goToLive.setOnClickListener(view -> {
            // A cancelled java.util.Timer takes no new tasks, so the static play-time log timers
            // of both player classes are cancelled and replaced, dropping whatever they had
            // scheduled.
            ExoPlayerActivity.playTimeLogTimer.cancel();
            ExoPlayerActivity.playTimeLogTimer = new Timer();
            PlayerActivity.playTimeLogTimer.cancel();
            PlayerActivity.playTimeLogTimer = new Timer();

            // Same now offset as in today's handler.
            int nowScrollX = (int) ((RuleView.getCurrerntTimeInFloat() - 1) * gap * RuleView.unit);

            int currentHours = nowScrollX / ((int) gap * RuleView.unit);
            int currentMinutes = (nowScrollX % ((int) gap * RuleView.unit)) / ((int) gap / 6);
            // On today with the ruler exactly at now, the player only leaves catch-up mode and
            // hides the overlay; in any other position the stored channel is restarted through the
            // activity's PlayChannel task.
            if (today.isActivated() && RuleView.horizontalScrollView.getScrollX() == nowScrollX)
            {
                // The match is on the activity's toString text, which under Object.toString is the
                // class name, and ExoPlayerActivity's package name contains "exoplayer".
                if (thisActivity.toString().contains(("exoplayer"))) {
                    ((ExoPlayerActivity) thisActivity).catch_up_osd.setVisibility(View.GONE);
                    ExoPlayerActivity.catchUpPlaying = false;
                    ExoPlayerActivity.openedView = "OSD";
                    ((ExoPlayerActivity) thisActivity).toggleOSD(false);
                } else if (thisActivity instanceof PlayerActivity) {
                    PlayerActivity.catchUpPlaying = false;
                    ((PlayerActivity) thisActivity).toggleOSD(false);
                } else if (thisActivity instanceof LiveTvPlayerSuperclass) {
                    ((LiveTvPlayerSuperclass) thisActivity).catch_up_osd.setVisibility(View.GONE);
                    ((LiveTvPlayerSuperclass) thisActivity).toggleOSD(false);
                }
            } else if (thisActivity instanceof ExoPlayerActivity) {
                // Nothing is restarted when the database has no channel for playingChannel.
                if (DatabaseQueries.getChannelByNumber(playingChannel) != null) {
                    (((ExoPlayerActivity) thisActivity).new PlayChannel(((ExoPlayerActivity) thisActivity).new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(playingChannel), "Catchup", true))).execute();
                }
            } else if (thisActivity instanceof PlayerActivity) {
                if (DatabaseQueries.getChannelByNumber(playingChannel) != null) {
                    ((PlayerActivity) thisActivity).new PlayChannel(((PlayerActivity) thisActivity).new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(playingChannel), "Catchup", true)).execute();
                    ((PlayerActivity) thisActivity).toggleOSD(false);
                }
            } else if (thisActivity instanceof LiveTvPlayerSuperclass) {
                ((LiveTvPlayerSuperclass) thisActivity).catch_up_osd.setVisibility(View.GONE);
                ((LiveTvPlayerSuperclass) thisActivity).toggleOSD(false);
            }

        });

        right1 = v.findViewById(R.id.right1);
        // A click steps the ruler by 1 in RuleView.setScaleScroll's units and drops any key
        // listener a long press installed.
        right1.setOnClickListener(view -> {
            changeMethod = "shigjeta";
            RuleView.setScaleScroll(1);
            right1.setOnKeyListener(null);
        });

        // A long press installs a key listener that steps once more for every center or enter key
        // event it sees, down, repeat and up alike, since it does not check the key action;
        // returning false leaves each event to the button's own handling.
        right1.setOnLongClickListener(view -> {
            right1.setOnKeyListener((view1, i, keyEvent) -> {
                changeMethod = "shigjeta";
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    RuleView.setScaleScroll(1);
                }
                return false;
            });
            return false;
        });

        left1 = v.findViewById(R.id.left1);
        // Left arrow: one step back, with the same click and long-press pairing as right1.
        left1.setOnClickListener(view -> {
            changeMethod = "shigjeta";
            RuleView.setScaleScroll(-1);
            left1.setOnKeyListener(null);
        });
        left1.setOnLongClickListener(view -> {
            left1.setOnKeyListener((view1, i, keyEvent) -> {
                changeMethod = "shigjeta";
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    RuleView.setScaleScroll(-1);
                }
                return false;
            });
            return false;
        });

        right2 = v.findViewById(R.id.right2);
        // right2 and left2 step by 30 and -30 with the same click and long-press pairing.
        right2.setOnClickListener(view -> {
            changeMethod = "shigjeta";
            RuleView.setScaleScroll(30);
            right2.setOnKeyListener(null);
        });
        right2.setOnLongClickListener(view -> {
            right2.setOnKeyListener((view1, i, keyEvent) -> {
                changeMethod = "shigjeta";
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    RuleView.setScaleScroll(30);
                }
                return false;
            });
            return false;
        });

        left2 = v.findViewById(R.id.left2);
        left2.setOnClickListener(view -> {
            changeMethod = "shigjeta";
            RuleView.setScaleScroll(-30);
            left2.setOnKeyListener(null);
        });
        left2.setOnLongClickListener(view -> {
            left2.setOnKeyListener((view1, i, keyEvent) -> {
                changeMethod = "shigjeta";
                if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                    RuleView.setScaleScroll(-30);
                }
                return false;
            });
            return false;
        });

        // For the client value tested here all four arrows are hidden, so the ruler moves only by
        // day buttons, programme buttons and scrolling.
        if (Utils.isClient(Client.NPLAY)) {
            left1.setVisibility(GONE);
            left2.setVisibility(GONE);
            right2.setVisibility(GONE);
            right1.setVisibility(GONE);
        }

    }

    public String getChangeMethod() {
        return changeMethod;
    }

    public void setChangeMethod(String changeMethod) {
        this.changeMethod = changeMethod;
    }

    public int getCatchupStartX() {
        return catchupStartX;
    }

    public Button getToday() {
        return today;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPlayTimeTicks() {
        return playTimeTicks;
    }

    public void setPlayTimeTicks(int playTimeTicks) {
        this.playTimeTicks = playTimeTicks;
    }

    // Places a programme button on the ruler between the pixel positions of its start and end time
    public void setpositionOfButton(String name, int startLeft, int startRight, int endLeft, int endRight,
                                    int programId, int duration, String description, int epgDayTest)
    {
        // Buttons go into the same RelativeLayout that getCathUpEpg empties; programmeCount counts
        // this call before the last-entry tests below.
        rl = findViewById(R.id.linearLayout);
        programmeCount++;
        // Today's day of month, compared below with the entry's date field.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int buttonStartX;
        int buttonEndX;

        // First entry of a response: the lists are cleared and the start is measured back from
        // midnight, since this entry may begin on the previous date. Start 23:30 and end 01:15
        // give start = startX - 0 * hour - 30 / 6 * gap = startX - 5 * gap and end = startX + 1
        // hour + 2.5 * gap.
        if (leftmostButton == false) {
            listOfSelectedDayButtons.clear();
            startPx.clear();
            endPx.clear();
            // A first entry ending exactly at 24:00 ends at startX, hour 0 of the day, and gets no
            // button further down.
            if (endLeft == 24 && endRight == 0) {
                buttonStartX = (int) (startX - ((23 - startLeft) * gap * RuleView.unit) - (((60 - startRight) * 1.0F) / 6 * gap));
                buttonEndX = (int) startX;
            } else {
                buttonStartX = (int) (startX - ((23 - startLeft) * gap * RuleView.unit) - (((60 - startRight) * 1.0F) / 6 * gap));
                float endHourX = startX;
                if (endLeft != 24) {
                    endHourX = startX + (endLeft * gap * RuleView.unit);
                }
                buttonEndX = (int) (endHourX + ((endRight * 1.0F) / 6 * gap));
            }
        } else {
            // Start hour 24 means the entry starts at 00:mm. Mid-list it is measured from this
            // day's midnight at startX; as the last entry it is placed a full 24 hours on, and its
            // end hour gains 24 unless it is 24 already.
            if (startLeft == 24) {
                float endHourX;
                if (programmeCount == epgTotal) {
                    buttonStartX = (int) (startX + (startLeft * gap * RuleView.unit) + ((startRight * 1.0F) / 6 * gap));
                    if (endLeft != 24) {
                        endHourX = startX + ((endLeft + 24) * gap * RuleView.unit);
                    } else {
                        endHourX = startX + ((endLeft) * gap * RuleView.unit);
                    }
                } else {
                    buttonStartX = (int) (startX + ((startRight * 1.0F) / 6 * gap));
                    endHourX = startX;
                    if (endLeft != 24) {
                        endHourX = startX + (endLeft * gap * RuleView.unit);
                    }
                }
                buttonEndX = (int) (endHourX + ((endRight * 1.0F) / 6 * gap));
            } else {
                // Ordinary entry: the start comes from its hour and minutes, so 14:30 gives startX
                // + 14 hours + 5 * gap, and the last kept entry is stretched to startX + 24 hours
                // whatever its end time.
                buttonStartX = (int) (startX + (startLeft * gap * RuleView.unit) + ((startRight * 1.0F) / 6 * gap));
                if (programmeCount == epgTotal) {
                    buttonEndX = (int) (startX + ((24) * gap * RuleView.unit));
                } else {
                    buttonEndX = (int) (startX + (endLeft * gap * RuleView.unit) + ((endRight * 1.0F) / 6 * gap));
                }
            }
        }
        // startHours is where a click scrolls, plus 1. A first entry whose date field differs from
        // today's day of month gives 0; a mid-list 00:mm gives mm / 60; a last 00:mm gives 23 + 59
        // / 60; otherwise hour + minutes / 60, so 14:30 gives 14.5.
        float startHours;
        if (leftmostButton == false && epgDayTest != day) {
            startHours = 0;
        } else {
            if (startLeft == 24 && programmeCount != epgTotal) {
                startHours = startRight / (float) 60;
            } else if (programmeCount == epgTotal && startLeft == 24) {
                startHours = (startLeft - 1) + ((float) 59 / 60);
            } else {
                startHours = startLeft + (startRight / (float) 60);
            }
        }
        // No button is made for a first entry ending exactly at 24:00 or for a last entry starting
        // at 00:mm; either way leftmostButton turns true so later entries use the ordinary rules.
        if ((leftmostButton != false || endLeft != 24 || endRight != 0) && !(programmeCount == epgTotal && startLeft == 24)) {
            Button programmeButton;
            leftmostButton = true;
            programmeButton = new Button(getContext());
            if (Utils.isClient(Client.TIBO)) {
                programmeButton.setBackgroundResource(R.drawable.catchup_epg_button_background);
                programmeButton.setTextColor(getResources().getColorStateList(R.drawable.epg_button_catchup));
            } else {
                programmeButton.setBackgroundResource(R.drawable.buttons_background);
                programmeButton.setTextColor(Color.parseColor("#CCFFFFFF"));
            }
            // nowX is the content x of the current time: the now scroll offset plus startX.
            int nowX = (int) ((RuleView.getCurrerntTimeInFloat() - 1) * gap * RuleView.unit);
            nowX += startX;
            // Tag and id both carry the programme id; fromEPG matching reads the tag and
            // getProgramId reads the id.
            programmeButton.setTag(programId);
            // The index stays aligned across listOfSelectedDayButtons, startPx and endPx because
            // each gets one element here.
            listOfSelectedDayButtons.add(programmeButton);
            startPx.add(buttonStartX);
            endPx.add(buttonEndX);
            float nodifference = getResources().getDimension(R.dimen.nodifference);
            // The width leaves 9 px between neighbours; the left margin puts the button at its
            // start x inside the layout, with a fixed 7 px top margin.
            RelativeLayout.LayoutParams Rparams = new RelativeLayout.LayoutParams(
                    buttonEndX - buttonStartX - 9,
                    (int) getResources().getDimension(R.dimen.catchup_button));
            Rparams.leftMargin = buttonStartX;

            Rparams.topMargin = 7;
            programmeButton.setText(name);

            // On today a programme starting after now cannot take focus, and one still running or
            // ahead consumes DPAD_RIGHT, so focus cannot move past now.
            if (today.isActivated() && buttonStartX > nowX) {
                programmeButton.setFocusable(false);
            }
            if (today.isActivated() && buttonEndX > nowX) {
                programmeButton.setOnKeyListener((view, i, keyEvent) -> {
                    if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                    return false;
                });
            }
            programmeButton.setId(programId);
            programmeButton.setSingleLine(true);
            programmeButton.setLines(1);
            // Only programmes on past days, or ones that have already started, get a click
            // handler.
            if (!today.isActivated() || buttonStartX <= nowX)
                programmeButton.setOnClickListener(view -> {
                    dropGoLive();
                    // Reached through the EPG dialog with the marker already on this button's
                    // start, playback begins at once from timeLabel's time; otherwise the ruler is
                    // scrolled to the programme and the listener's scroll path takes over.
                    if (fromEPG && RuleView.horizontalScrollView.getScrollX() == buttonStartX - (int) startX) {
                        EventBus.getDefault().post(new CatchUpStartTimeEvent(getSeconds(dayNumber, timeLabel.getText().toString())));
                        fromEPG = false;
                        if (Utils.isClient(Client.YUVTV)) {
                            // goLive runs duration seconds later, 20 s more for the client tested:
                            // a duration of 1800 schedules it at 1,800,000 ms, or 1,820,000 ms.
                            duration_timer.schedule(new goLive(), 20000 + (duration * 1000));
                        } else {
                            duration_timer.schedule(new goLive(), duration * 1000);
                        }
                    } else {
                        if (fromEPG) {
                            fromEPG = false;
                        } else {
                            // changeMethod keeps its value when the click came from the EPG
                            // dialog.
                            changeMethod = "EPG";
                        }
                        clicked = true;
                        // programmeCount is read at click time, so it is the count of the latest
                        // load, not this button's position; with a single counted entry the ruler
                        // goes to 0, otherwise to startHours + 1.
                        if (programmeCount == 1) {
                            RuleView.setScaleScrollByTime(0);
                        } else {
                            RuleView.setScaleScrollByTime(startHours + 1);
                        }
                        if (Utils.isClient(Client.YUVTV)) {
                            duration_timer.schedule(new goLive(), 20000 + (duration * 1000));
                        } else {
                            duration_timer.schedule(new goLive(), duration * 1000);
                        }
                    }
                });
            // On phones a long press shows the programme's name and description in a
            // ScheduleEpgFragmentDialog, using ExoPlayerActivity's fragment manager when the
            // activity's toString contains "exoplayer" and PlayerActivity's otherwise.
            if (Utils.isMobile()) {
                programmeButton.setOnLongClickListener(view -> {
                    FragmentManager fm;
                    if (thisActivity.toString().contains(("exoplayer"))) {
                        fm = ((ExoPlayerActivity) thisActivity).getFragmentManager();
                    } else {
                        fm = ((PlayerActivity) thisActivity).getFragmentManager();
                    }
                    dialog = ScheduleEpgFragmentDialog.newInstance(new Bundle(), "", name, "", description, "", "", "", null);

                    if (!Utils.isMobile()) {
                        dialog.setCancelable(false);
                    }
                    dialog.show(fm, "check_parental_control_frag");
                    return true;
                });
            }
            programmeButton.destroyDrawingCache();
            rl.addView(programmeButton, Rparams);
            // The dismiss listener may fire once per button and again when the response finishes.
            if (rl.getParent() != null || v != null) {
                dismissProgressDialog();
            }
        } else {
            leftmostButton = true;
        }
    }

    /**
     * Clears the programme row and requests the catch-up schedule of daysBack for playingChannel.
     * After a parsed reply currentButton is activated and each of the eight passed buttons that is
     * not currentButton is deactivated; a null currentButton leaves them all as they are.
     */
    public void getCathUpEpg(int daysBack, int playingChannel, Button currentButton, Button today, Button bnt1, Button bnt2, Button bnt3, Button bnt4, Button bnt5, Button bnt6, Button bnt7) {
        linearLayout.removeAllViews();
        try {
            // The device's zone offset with all whitespace removed.
            String timezone = TimezoneUtil.getCurrentTimezoneOffset().replaceAll("\\s", "");
            HashMap<String, String> httpRequestParameters = MakeWebRequests.httpRequestParameters();
            httpRequestParameters.put("channelNumber", "" + playingChannel);
            httpRequestParameters.put("device_timezone", "" + timezone);
            // The day is sent negative, so daysBack 3 becomes "-3".
            httpRequestParameters.put("day", "" + (-daysBack));
            // setMaxAgeCacheControl lets a response up to 12 hours old be served from cache.
            AndroidNetworking.post((Server.AppHost + "/apiv2/channels/catchup_events"))
                    .setUserAgent(System.getProperty("http.agent"))
                    .addHeaders(BraradexCacheKey.COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                    .addBodyParameter(httpRequestParameters)
                    .setTag("CatchUpEPG")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(12 * 60 * 60, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply is turned back into JSON text and read as a
                            // ServerResponseObject of CatchUpObject entries.
                            Gson gson = new GsonBuilder().create();
                            Type type = new TypeToken<ServerResponseObject<CatchUpObject>>() {
                            }.getType();
                            ServerResponseObject responseObject = gson.fromJson(String.valueOf(response), type);

                            if (responseObject != null) {


                                // setFocusClicked deactivates the given button but keeps
                                // currentButton active. A null currentButton (newerDay on today)
                                // changes nothing.
                                setFocusClicked(currentButton, bnt7);
                                setFocusClicked(currentButton, bnt6);
                                setFocusClicked(currentButton, bnt5);
                                setFocusClicked(currentButton, bnt4);
                                setFocusClicked(currentButton, bnt3);
                                setFocusClicked(currentButton, bnt2);
                                setFocusClicked(currentButton, bnt1);
                                setFocusClicked(currentButton, today);

                                // Restarts last-entry detection for setpositionOfButton.
                                // epgTotal stops where the loop below breaks, at the first entry
                                // that runs into the next day.
                                programmeCount = 0;
                                epgTotal = responseObject.response_object.size();
                                // The loop starts at 2, so the first two entries are never
                                // compared and a drop in start hour between them does not cut the
                                // list. Start hours 23, 0, 1, 3, 23, 0 give epgTotal 5, since the
                                // first drop found is 23 to 0 at index 5.
                                for (int i = 2; i < epgTotal; i++) {
                                    if (checkIfObjectSurpassesCurrentDayProgrammes((CatchUpObject) responseObject.response_object.get(i - 1), (CatchUpObject) responseObject.response_object.get(i))) {
                                        epgTotal = i;
                                        break;
                                    }
                                }

                                // A fresh list, which setpositionOfButton's first call clears
                                // again along with startPx and endPx.
                                listOfSelectedDayButtons = new ArrayList<Button>();

                                // With no entries setpositionOfButton never runs, so the pixel
                                // lists are cleared here to match the empty button list.
                                if (epgTotal == 0) {
                                    startPx.clear();
                                    endPx.clear();
                                }

                                // Same cut as above, so the entries laid out are those before
                                // epgTotal.
                                for (int i = 0; i < responseObject.response_object.size(); i++) {
                                    CatchUpObject catchUpObject = (CatchUpObject) responseObject.response_object.get(i);
                                    if (i > 1 && checkIfObjectSurpassesCurrentDayProgrammes((CatchUpObject) responseObject.response_object.get(i - 1),
                                            catchUpObject)) {
                                        break;
                                    } else {
                                        // programstart and programend are split on whitespace into
                                        // a date and a time, and an entry whose start has no
                                        // second part gets no button and no count. The day is the
                                        // second slash-separated date field, and hour 00 is stored
                                        // as 24 for setpositionOfButton's midnight rules, so
                                        // "00:40" gives hours 24 and minutes 40.
                                        String[] startup = catchUpObject.programstart.split("\\s+");
                                        String[] endup = catchUpObject.programend.split("\\s+");
                                        if (startup.length != 1) {
                                            String s = startup[0];
                                            String[] s1 = s.split("/");
                                            int epgDayTest = Integer.valueOf(s1[1]);
                                            String[] part = startup[1].split(":");
                                            int hours = Integer.valueOf(part[0]).intValue() == 0 ? 24 : Integer
                                                    .valueOf(part[0]).intValue();
                                            int minutes = Integer.valueOf(part[1]);
                                            String[] part1 = endup[1].split(":");
                                            int endHours = Integer.valueOf(part1[0]).intValue() == 0 ? 24 : Integer
                                                    .valueOf(part1[0]).intValue();
                                            int endMinutes = Integer.valueOf(part1[1]);
                                            // duration is parsed as an int and later scheduled as
                                            // seconds; a non-numeric value throws here.
                                            setpositionOfButton(catchUpObject.title + "",
                                                    hours,
                                                    minutes,
                                                    endHours,
                                                    endMinutes,
                                                    catchUpObject.id,
                                                    Integer.parseInt(catchUpObject.duration),
                                                    catchUpObject.description, epgDayTest);
                                        }
                                    }
                                }

                                // Opened from the EPG dialog: the button whose tag matches
                                // ScheduleEpgFragmentDialog.program_ID is clicked, running its
                                // scroll-and-play path, and on smart TVs and boxes focus then
                                // moves to goToLive.
                                if (fromEPG) {
                                    for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
                                        if (listOfSelectedDayButtons.get(i).getTag().toString().equals(ScheduleEpgFragmentDialog.program_ID)) {
                                            listOfSelectedDayButtons.get(i).performClick();
                                            if (Utils.isSmartTv() || Utils.isBox())
                                                goToLive.requestFocus();
                                            break;
                                        }
                                    }
                                }

                                // The next response starts with the first-entry rules again.
                                leftmostButton = false;
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The progress dialog is dismissed on errors too.
                            dismissProgressDialog();
                        }
                    });

        } catch (Exception e) {
            // Only faults raised while the request is set up land here; onResponse runs later,
            // outside this try.
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    // On receiving some event. It has one argument(event)
    public void onEvent(EventCatchUp event) {
        // Resets the ruler to today: the row is cleared, day2 to day7 get weekday names while day1
        // and today keep their layout text, and today is activated with the older buttons
        // deactivated.
        linearLayout.removeAllViews();

        day2.setText(getButtonName(2) + "");
        day3.setText(getButtonName(3) + "");
        day4.setText(getButtonName(4) + "");
        day5.setText(getButtonName(5) + "");
        day6.setText(getButtonName(6) + "");
        day7.setText(getButtonName(7) + "");

        setFocusClicked(today, day1);
        setFocusClicked(today, day2);
        setFocusClicked(today, day3);
        setFocusClicked(today, day4);
        setFocusClicked(today, day5);
        setFocusClicked(today, day6);
        setFocusClicked(today, day7);
        // After 100 ms today's schedule is loaded. Without fromEPG the ruler also moves to now;
        // with fromEPG it stays, and the load's performClick handles the position.
        new Handler().postDelayed(() -> {
            AsyncTask.execute(() -> {
                dayNumber = 0;
                playingChannel = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
                thisActivity.runOnUiThread(() -> {
                    if (fromEPG) {
                        getCathUpEpg(dayNumber, playingChannel, today, today, day1, day2, day3, day4, day5, day6, day7);
                    } else {
                        getCathUpEpg(dayNumber, playingChannel, today, today, day1, day2, day3, day4, day5, day6, day7);
                        RuleView.setScaleScrollByTime(RuleView.getCurrerntTimeInFloat());
                    }
                });
            });
        }, 100);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        completeCatchUpRuler = this;
        thisActivity = (Activity) getContext();

        horizontalScrollView = findViewById(R.id.hor_scrollview);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        timeLabel.setText("0.0");

        ruleView.setHorizontalScrollView(horizontalScrollView);
        // Scroll changes are forwarded to ruleView through setScrollerChanged.
        horizontalScrollView.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                ruleView.setScrollerChanged(l, t, oldl, oldt);
            }

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
        });
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // hour and minutes are the time under the marker. There are three paths: a programme button
        // has focus and was not clicked; updatetv moved the ruler; or the user scrolled it.
        ruleView.onChangedListener((hour, minutes) -> {
            // Focused path: a programme button has focus and no programme click has moved the
            // ruler. Hour 24 is shown as 23:59, and hours and minutes under 10 get a leading zero,
            // so 9 and 5 give "09:05".
            if (getFocused() && !clicked) {

                this.markerHour = hour;
                this.minutes = minutes;
                if (hour == 24) {
                    this.markerHour = 23;
                    this.minutes = 59;
                }
                String currentTime;
                if (this.minutes >= 10) {
                    if (this.markerHour >= 10) {
                        currentTime = this.markerHour + ":" + this.minutes;
                    } else {
                        currentTime = "0" + this.markerHour + ":" + this.minutes;
                    }
                } else {
                    if (this.markerHour >= 10) {
                        currentTime = this.markerHour + ":0" + this.minutes;
                    } else {
                        currentTime = "0" + this.markerHour + ":0" + this.minutes;
                    }
                }
                // Both times become minutes of the day from their first five characters. On today
                // a marker later than ruleView.getCurrentTime() snaps back to now instead of being
                // shown: a clock of 14:10 (850) and a marker at 15:00 (900) snaps.
                String clock = ruleView.getCurrentTime().substring(0, 5);
                String[] currentTimes = clock.split(":");
                int currentRuleView = Integer.parseInt(currentTimes[0]) * 60 + Integer.parseInt(currentTimes[1]);
                String programTime = currentTime.substring(0, 5);
                String[] programTimes = programTime.split(":");
                int currentProgamTime = Integer.parseInt(programTimes[0]) * 60 + Integer.parseInt(programTimes[1]);
                if (dayNumber == 0 && currentRuleView < currentProgamTime) {
                    RuleView.setScaleScrollByTime(RuleView.getCurrerntTimeInFloat());
                } else {
                    timeLabel.setText(currentTime);
                }
                // Freezes updatetv while the user browses programmes by focus.
                stopTimer = true;

            } else if (timerTicked) {
                if (dayChanged) {
                    this.markerHour = hour;
                    this.minutes = minutes;
                    // These flags are cleared on Timer threads after 500 ms, not on the UI thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dayChanged = false;
                        }
                    }, 500);
                }

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerTicked = false;
                    }
                }, 500);
            } else {
                // Scroll path without catchup_Pressed: the same formatting and snap to now apply,
                // and the elapsed clock restarts from the new marker time.
                if (!catchup_Pressed) {
                    this.markerHour = hour;
                    this.minutes = minutes;
                    if (hour == 24) {
                        this.markerHour = 23;
                        this.minutes = 59;
                    }
                    String currentTime;
                    if (this.minutes >= 10) {
                        if (this.markerHour >= 10) {
                            currentTime = this.markerHour + ":" + this.minutes;
                        } else {
                            currentTime = "0" + this.markerHour + ":" + this.minutes;
                        }
                    } else {
                        if (this.markerHour >= 10) {
                            currentTime = this.markerHour + ":0" + this.minutes;
                        } else {
                            currentTime = "0" + this.markerHour + ":0" + this.minutes;
                        }
                    }
                    String clock = ruleView.getCurrentTime().substring(0, 5);
                    String[] currentTimes = clock.split(":");
                    int currentRuleView = Integer.parseInt(currentTimes[0]) * 60 + Integer.parseInt(currentTimes[1]);
                    String programTime = currentTime.substring(0, 5);
                    String[] programTimes = programTime.split(":");
                    int currentProgamTime = Integer.parseInt(programTimes[0]) * 60 + Integer.parseInt(programTimes[1]);
                    startTimer();
                    if (dayNumber == 0 && currentRuleView < currentProgamTime) {
                        RuleView.setScaleScrollByTime(RuleView.getCurrerntTimeInFloat());
                    } else {
                        timeLabel.setText(currentTime);
                    }

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                } else {
                    // With catchup_Pressed the label is set even after a snap to now, visibility
                    // and focus are refreshed 3 ms later through myButtonShowUpdate unless today's
                    // ruler sits past now, and the elapsed clock restarts.
                    firsTimeRunning++;
                    this.markerHour = hour;
                    this.minutes = minutes;
                    if (hour == 24) {
                        this.markerHour = 23;
                        this.minutes = 59;
                    }
                    String currentTime;
                    if (this.minutes >= 10) {
                        if (this.markerHour >= 10) {
                            currentTime = this.markerHour + ":" + this.minutes;
                        } else {
                            currentTime = "0" + this.markerHour + ":" + this.minutes;
                        }
                    } else {
                        if (this.markerHour >= 10) {
                            currentTime = this.markerHour + ":0" + this.minutes;
                        } else {
                            currentTime = "0" + this.markerHour + ":0" + this.minutes;
                        }
                    }
                    String clock = ruleView.getCurrentTime().substring(0, 5);
                    String[] currentTimes = clock.split(":");
                    int currentRuleView = Integer.parseInt(currentTimes[0]) * 60 + Integer.parseInt(currentTimes[1]);
                    String programTime = currentTime.substring(0, 5);
                    String[] programTimes = programTime.split(":");
                    int currentProgamTime = Integer.parseInt(programTimes[0]) * 60 + Integer.parseInt(programTimes[1]);
                    if (dayNumber == 0 && currentRuleView < currentProgamTime) {
                        RuleView.setScaleScrollByTime(RuleView.getCurrerntTimeInFloat());
                    }

                    timeLabel.setText(currentTime);

                    int nowScrollX = (int) ((RuleView.getCurrerntTimeInFloat() - 1) * gap * RuleView.unit);
                    if (!today.isActivated() || RuleView.horizontalScrollView.getScrollX() <= nowScrollX) {
                        new Timer().schedule(new myButtonShowUpdate(currentTime), 3);
                    }

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                        }
                    }, 500);

                    startTimer();
                }
            }
        });
    }

    /**
     * Returns epoch seconds for str, an "HH:MM" time, dayCount days back. The date and the time
     * are both read in the JVM default zone. For example, "14:05" with dayCount 2 gives
     * "<date two days ago> 14:05:00.0". Any str not in HH:MM form makes Timestamp.valueOf throw
     * IllegalArgumentException.
     */
    static String getSeconds(int dayCount, String str) {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, -dayCount);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long time = Timestamp.valueOf(simpleDateFormat.format(instance.getTime()) + " " + ((str == null || str.equalsIgnoreCase("")) ? null : "" + str) + ":00.0").getTime() / 1000;
        Integer.parseInt(TimezoneUtil.getCurrentTimezoneOffset());
        return "" + time;
    }

    /**
     * Weekday name of the date i days before today, from string resources; the last branch covers
     * Saturday, the only value left after Sunday through Friday.
     */
    public String getButtonName(int i) {
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, -i);
        if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return getResources().getString(R.string.sunday);
        } else if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            return getResources().getString(R.string.monday);
        } else if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            return getResources().getString(R.string.tuesday);
        } else if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            return getResources().getString(R.string.wednesday);
        } else if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            return getResources().getString(R.string.thursday);
        } else if (instance.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return getResources().getString(R.string.friday);
        } else {
            return getResources().getString(R.string.suterday);
        }
    }

    /**
     * Activates button and deactivates button1 unless they are the same button; a null button
     * changes nothing. One call per day button with a fixed first argument leaves that argument as
     * the only activated one among them.
     */
    public void setFocusClicked(Button button, Button button1) {
        if (button == button1) {
            button.setActivated(true);
        } else if (button != null) {
            button.setActivated(true);
            button1.setActivated(false);
        }
    }

    /**
     * Runs on duration_timer's thread when a programme's time is up. It replaces both static
     * play-time log timers, then on the UI thread starts playingChannel again through the
     * activity's PlayChannel task; an activity whose toString lacks "exoplayer" is cast to
     * PlayerActivity.
     */
    public class goLive extends TimerTask {
        public goLive() {
        }

        public void run() {
            ExoPlayerActivity.playTimeLogTimer.cancel();
            ExoPlayerActivity.playTimeLogTimer = new Timer();
            PlayerActivity.playTimeLogTimer.cancel();
            PlayerActivity.playTimeLogTimer = new Timer();
            RuleView.getCurrerntTimeInFloat();
            thisActivity.runOnUiThread(() -> {

                if (thisActivity.toString().contains(("exoplayer"))) {
                    ExoPlayerActivity myPlayer = (ExoPlayerActivity) thisActivity;
                    if (DatabaseQueries.getChannelByNumber(playingChannel) != null) {
                        (myPlayer.new PlayChannel(myPlayer.new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(playingChannel), "Catchup", true))).execute();
                    }
                } else {
                    PlayerActivity player = (PlayerActivity) thisActivity;
                    if (DatabaseQueries.getChannelByNumber(playingChannel) != null) {
                        (player.new PlayChannel(player.new CustomVideoViewChangeChannel(DatabaseQueries.getChannelByNumber(playingChannel), "Catchup", true))).execute();
                        player.toggleOSD(false);
                    }
                }
            });
        }
    }

    /**
     * Drops the goLive of an earlier choice. A cancelled java.util.Timer accepts no new tasks, so
     * duration_timer is replaced.
     */
    private void dropGoLive() {
        duration_timer.cancel();
        duration_timer = new Timer();
    }

    /**
     * Sets the base for updatetv: elapsed time is measured from here and added to
     * markerHour:minutes.
     */
    public void startTimer() {
        shownElapsedMinutes = 0;
        stopTimer = false;
        startTime = System.nanoTime();
    }

    public void startCatchupLoadTimer() {
        CatchupstartTime = System.nanoTime();
    }

    /**
     * Stores the player type and, when the stored channel exists in the database, its title for
     * PlayTimeLog, then marks the start with System.nanoTime().
     */
    public void startLogCatchupTimer(String playerType) {
        this.playerType = playerType;
        if (DatabaseQueries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1)) != null) {
            channelName = DatabaseQueries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1)).title;
        }
        logCatchupChangeStartTime = System.nanoTime();
    }

    /**
     * Advances the shown time by the whole minutes elapsed since startTimer, counted from the last
     * markerHour:minutes. Work happens only when the elapsed minute count changes. For example, 10:20
     * with 5 minutes elapsed shows "10:25" and scrolls to 11.4167.
     */
    public void updatetv() {
        if (!stopTimer) {
            difference = (System.nanoTime() - startTime);
            // Hours and minutes are each the whole elapsed span, so only minutes % 60 joins the
            // minutes and whole hours come from currentHours: 75 minutes elapsed gives 1 hour and
            // 15 minutes.
            int currentHours = (int) TimeUnit.HOURS.convert(difference, TimeUnit.NANOSECONDS);
            int currentMinutes = (int) TimeUnit.MINUTES.convert(difference, TimeUnit.NANOSECONDS);
            int minutes1 = minutes;
            // Work is done once per new elapsed minute, however often updatetv is called.
            if (currentMinutes != shownElapsedMinutes) {
                shownElapsedMinutes = currentMinutes;
                int minutes = minutes1 + currentMinutes % 60;
                int hours = markerHour + currentHours;
                // Carry: 10:50 with 15 minutes elapsed gives 65 minutes, so 11:05.
                if (minutes > 59) {
                    hours = hours + minutes / 60;
                    minutes = minutes % 60;
                }
                // Crossing midnight (for example 23:50 + 15 min = 00:05) moves one day newer. That
                // day's programmes are loaded, newerDay is pointed at the button one day newer again
                // (null for today), and the timer restarts.
                if (hours > 23) {
                    hours = hours % 24;
                    // The new day's schedule loads on a later UI pass; the scroll and label below
                    // already use the wrapped hour.
                    dayNumber = dayNumber - 1;

                    AsyncTask.execute(() -> {
                        thisActivity.runOnUiThread(() -> {
                            getCathUpEpg(dayNumber, playingChannel, newerDay, today, day1, day2, day3, day4, day5, day6,
                                    day7);
                            if (dayNumber == 0) {
                                newerDay = null;
                            } else if (dayNumber == 1) {
                                newerDay = today;
                            } else if (dayNumber == 2) {
                                newerDay = day1;
                            } else if (dayNumber == 3) {
                                newerDay = day2;
                            } else if (dayNumber == 4) {
                                newerDay = day3;
                            } else if (dayNumber == 5) {
                                newerDay = day4;
                            } else if (dayNumber == 6) {
                                newerDay = day5;
                            } else {
                                newerDay = day6;
                            }
                            startTimer();
                            dayChanged = true;
                        });
                    });
                }
                float currentTime = hours + ((float) minutes / 60);
                String currentTime2;
                if (minutes >= 10) {
                    if (hours >= 10) {
                        currentTime2 = hours + ":" + minutes;
                    } else {
                        currentTime2 = "0" + hours + ":" + minutes;
                    }
                } else {
                    if (hours >= 10) {
                        currentTime2 = hours + ":0" + minutes;
                    } else {
                        currentTime2 = "0" + hours + ":0" + minutes;
                    }
                }
                // Marks the coming scroll as timed so the listener leaves timeLabel to this
                // method.
                timerTicked = true;
                // The scroll argument is hours + minutes / 60 + 1, the same offset form used with
                // getCurrerntTimeInFloat.
                RuleView.setScaleScrollByTime(currentTime + 1);
                timeLabel.setText(currentTime2);
            }
        }
    }

    /**
     * True when any programme button of the loaded day has focus.
     */
    public boolean getFocused() {
        boolean focused = false;
        for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
            if (listOfSelectedDayButtons.get(i).isFocused()) {
                return true;
            }
        }
        return focused;
    }

    /**
     * Moves focus to the programme under the marker. markerX is the content x under the marker,
     * widthPlusX is that plus RuleView.width, and endScrollX is the scroll offset
     * RuleView.maxValue * RuleView.gap.
     */
    public boolean setFocusedButton() {
        int markerX = (RuleView.horizontalScrollView.getScrollX() + (int) startX);

        int widthPlusX = (int) RuleView.width + markerX;
        int endScrollX = RuleView.maxValue * (int) RuleView.gap;

        // At the left end the first button gets focus if it starts at or before startX; at
        // endScrollX the last button gets focus.
        if (RuleView.horizontalScrollView.getScrollX() == 0) {
            if (startPx.size() != 0 && startPx.get(0).intValue() <= startX) {
                listOfSelectedDayButtons.get(0).requestFocus();

            }
            return true;
        } else if (RuleView.horizontalScrollView.getScrollX() == endScrollX) {
            listOfSelectedDayButtons.get(listOfSelectedDayButtons.size() - 1).requestFocus();
            return true;
        } else {
            // Otherwise the first button whose [start, end) holds markerX wins; if the pixel lists
            // are empty while buttons exist, the method returns false, its only false result.
            for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
                if (startPx.size() != 0 && endPx.size() != 0) {
                    if (markerX < endPx.get(i).intValue() && markerX >= startPx.get(i).intValue()) {
                        listOfSelectedDayButtons.get(i).requestFocus();
                        return true;
                    }
                } else {
                    return false;
                }
            }
            // Next choice is the first button starting right of the marker but before widthPlusX;
            // failing that, focus alternates between goToLive and right1.
            for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
                if (startPx.get(i).intValue() > markerX && startPx.get(i).intValue() < widthPlusX) {
                    listOfSelectedDayButtons.get(i).requestFocus();
                    return true;
                }
            }

            if (goToLive.isFocused()) {
                right1.requestFocus();
            } else {
                goToLive.requestFocus();
            }
            return true;
        }
    }

    /**
     * Text of the first button whose [start, end) range holds progX, or null when none does or no
     * buttons are loaded.
     */
    public String getProgramName(int progX) {
        if (listOfSelectedDayButtons.size() == 0) {
            return null;
        }
        for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
            if (progX < endPx.get(i).intValue() && progX >= startPx.get(i).intValue()) {
                return listOfSelectedDayButtons.get(i).getText().toString();
            }
        }
        return null;
    }

    /**
     * Programme id, as a string, of the button whose [start, end) range holds progX. It is "" when
     * none does.
     */
    public String getProgramId(int progX) {
        if (listOfSelectedDayButtons.size() == 0) {
            return "";
        }
        for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
            if (progX < endPx.get(i).intValue() && progX >= startPx.get(i).intValue()) {
                Button button = listOfSelectedDayButtons.get(i);
                return Integer.toString(button.getId());
            }
        }
        return "";
    }

    public LinearLayout getDaysLayout() {
        return days_layout;
    }

    /**
     * Reads the listener field once into a local before the null check, then calls it.
     */
    private void dismissProgressDialog() {
        DialogDismissListener dialogDismissListener = this.dialogDismissListener;
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss();
        }
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Callback that gets the progress dialog dismissed when the schedule is laid out or the
     * request fails.
     */
    public interface DialogDismissListener {
        void onDialogDismiss();
    }

    /**
     * Timer task that refreshes programme visibility and focus on the UI thread; the time string
     * from the constructor is kept in currentTimeHelper.
     */
    class myButtonShowUpdate extends TimerTask {
        String currentTimeHelper;

        myButtonShowUpdate(String str) {
            currentTimeHelper = str;
        }

        public void run() {
            thisActivity.runOnUiThread(() -> {
                // First pass: every button but the last is hidden when its left edge x is 0 and
                // shown otherwise.
                for (int i = 0; i < listOfSelectedDayButtons.size() - 1; i++) {
                    if (listOfSelectedDayButtons.get(i).getX() == 0) {
                        listOfSelectedDayButtons.get(i).setVisibility(View.GONE);
                    } else {
                        listOfSelectedDayButtons.get(i).setVisibility(View.VISIBLE);
                    }
                }

                // Second pass over all buttons, after the first: one whose right edge reaches past
                // goToLive's x is hidden and any other is shown.
                for (int i = 0; i < listOfSelectedDayButtons.size(); i++) {
                    if (listOfSelectedDayButtons.get(i).getX() + listOfSelectedDayButtons.get(i).getWidth() > goToLive.getX()) {
                        listOfSelectedDayButtons.get(i).setVisibility(View.GONE);
                    } else {
                        listOfSelectedDayButtons.get(i).setVisibility(View.VISIBLE);
                    }
                }
                // Focus follows the marker on non-phone devices always, and on phones only in
                // landscape.
                if (Utils.isMobile()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setFocusedButton();
                    }
                } else {
                    setFocusedButton();
                }
            });
        }
    }


    /**
     * Each run counts one tick and logs playTimeTicks * 300000 ms, five minutes per tick; the third
     * run reports 900000. It also logs the channel and the programme under the marker.
     */
    public class PlayTimeLog extends TimerTask {
        public PlayTimeLog() {
        }

        public void run() {
            // The programme name and id logged are those of the button under the marker when the
            // task runs.
            int markerX = (RuleView.horizontalScrollView.getScrollX() + (int) startX);
            playTimeTicks++;
            long playedMillis = playTimeTicks * 300000;
            SendAnalyticsLogs.logCatchupPlayTime(channelName, getProgramName(markerX), playerType, Long.toString(playedMillis), getProgramId(markerX));
        }
    }

    /**
     * True when the second entry's start hour is below the first's, as from 23:xx to 00:xx, which
     * marks the start of the next day. Hours here are raw, so 00 stays 0, and both programstart
     * values need a time after whitespace or index 1 throws.
     */
    private boolean checkIfObjectSurpassesCurrentDayProgrammes(CatchUpObject catchUpObject1, CatchUpObject catchUpObject2) {
        String[] startup2 = catchUpObject2.programstart.split("\\s+");
        String[] startup1 = catchUpObject1.programstart.split("\\s+");

        int hour1 = Integer.parseInt(startup1[1].split(":")[0]);
        int hour2 = Integer.parseInt(startup2[1].split(":")[0]);

        return hour2 < hour1;

    }

    private void goLive() {
    }
}
