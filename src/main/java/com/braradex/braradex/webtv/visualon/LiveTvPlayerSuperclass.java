/*
 * Runs live TV playback and the overlays drawn over it. On create it reads the adult setting and
 * the category, builds the channel list from DatabaseQueries, picks the starting channel and fills
 * the channel carousel. Keys, touch gestures, OSD buttons, EventBus events and picks made in the
 * channel menu or EPG screens, read back in onResume, all lead to changeChannel, which records the
 * previous channel and stores the new one in preferences. getShownView decides which overlay key
 * handling acts on, and mainHandler runnables hide the OSD and the catch-up ruler after a delay.
 * findViews must run before the listener setup and the state setup, because both use the views it
 * finds.
 */
package com.braradex.braradex.webtv.visualon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.common.eventbus.Subscribe;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.EpgMobile.EpgMobileGridActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.activities.CustomActivity;
import com.braradex.braradex.webtv.channelMenu.ChannelMenuFragment;
import com.braradex.braradex.webtv.channelMenu.LiveTvChannelMenuActivity;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.CatchUpStreamObject;
import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.ServerResponseObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.epg.EpgBigScreen;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelClickEvent;
import com.braradex.braradex.webtv.exoplayer_activities.ChannelMenuCategoryList;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.EventCatchUp;
import com.braradex.braradex.webtv.web.CatchUpStartTimeEvent;
import com.braradex.braradex.webtv.web.MakeWebRequests;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import static com.braradex.braradex.webtv.util.BraradexCacheKey.ADULT_CHANNEL;
import static com.braradex.braradex.webtv.util.BraradexCacheKey.COMPANY_ID;
import static com.braradex.braradex.webtv.util.BraradexCacheKey.LAST_CHANNEL_VIEWED;
import static com.braradex.braradex.webtv.util.BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME;
import static com.braradex.braradex.webtv.util.BraradexCacheKey.PLAYING_CHANNEL;
import static com.braradex.braradex.webtv.util.BraradexCacheKey.RUNNING_ACTIVITY;
import static com.braradex.braradex.webtv.util.Utils.isClient;
import static com.braradex.braradex.webtv.util.Utils.isMobile;

/**
 * Acts as its own gesture listener, so taps, long presses and flings on the player drive the
 * overlays. It is also the ruler's dismiss listener, so the catch-up loading dialog can be closed.
 */
public class LiveTvPlayerSuperclass extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {

    private static final String TAG = "LiveTvPlayerSuperclass ";

    /**
     * Catch-up ruler view. findViews looks it up and registers this activity as its dismiss
     * listener.
     */
    public CatchUpRuler catch_up_osd;
    /**
     * Set only by changeChannel, to the channel that was playing before the switch.
     */
    private TVChannelObject previous_playing_channel;
    /**
     * Written only through setCurrentPlayingChannel, which also passes it to the OSD and persists
     * it.
     */
    private TVChannelObject current_playing_channel;
    /**
     * Filled once in onCreate. heightPixels sizes the genre list, and widthPixelScreen sets the
     * fling threshold.
     */
    private DisplayMetrics metrics;
    private int widthPixelScreen;
    public Animation standart_fade_in_animation;
    public Animation standart_fade_out_animation;
    public Animation slide_left_right_animation;
    public Animation slide_right_left_animation;
    /**
     * Overwritten from preferences in initializeStateVariables, and passed to every channel and
     * category query.
     */
    public boolean is_adult_content = true;
    /**
     * 0 stands for all channels. Channel click events and genre list clicks change it.
     */
    public int current_category_id;
    ImageView genre;
    ListView genresList;
    protected HorizontalGridView channel_carousel;
    /**
     * Created in initializeStateVariables. It runs the delayed OSD hide, ruler hide and catch-up
     * playback runnables.
     */
    private Handler mainHandler;
    /**
     * Built by prepareStream from the channel URL plus a token or auth suffix.
     */
    protected String stream;
    private BraradexViewModel braradexViewModel;
    private GestureDetector gDetector;
    public OsdBox visualon_osd;

    /**
     * The list the carousel shows. The channel positions carried in click events index into it, so
     * it must match the adapter's current contents.
     */
    private ArrayList<TVChannelObject> channels;
    private ChannelAdapter channel_carousel_adapter;

    /**
     * Set in initializeStateVariables and turned on for one client only. It is passed to every
     * ChannelAdapter built here.
     */
    private boolean endlessScroll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.i(TAG + "onCreate");
        setContentView(R.layout.livetv_super);
        // The permit-all policy turns off StrictMode checks on this thread, such as disk or
        // network access. prepareStream makes a blocking request through executeForJSONObject.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Source of catch-up stream data and channel info.
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);
        // Receives the events passed on by onTouchEvent and calls back into this activity's
        // gesture methods.
        gDetector = new GestureDetector(this, this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hook for subclasses, run after the content view is set but before any view is looked up.
        // It is empty here.
        setDynamicLayout();
        metrics = new DisplayMetrics();
        // Fills metrics with the default display's size. Only the width is kept in a separate
        // field.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthPixelScreen = metrics.widthPixels;

        // Has to come first: the listener setup dereferences visualon_osd, and the state setup
        // gives channel_carousel its adapter.
        findViews();

        setOnClickListeners();
        loadAnimations();
        initializeStateVariables();

        // This runs after initializeStateVariables, so the category list is built with the adult
        // setting and the category of the intent.
        if (isMobile()) {
            setupChannelMenuMobile();
        }

    }


    /**
     * Connects the OSD buttons and their text labels to the actions below. The three favourite
     * branches give the same action: mark the favourite through the OSD and restart the 10-second
     * hide.
     */
    @SuppressLint("SuspiciousIndentation")

    private void setOnClickListeners() {

        if (isMobile()) {
                visualon_osd.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        visualon_osd.checkAsFavorite();
                        // Removing the pending hide before posting again leaves exactly one hide
                        // queued, 10 seconds after the latest click rather than after an earlier
                        // one.
                        mainHandler.removeCallbacks(Dismiss_OSD_display);
                        mainHandler.postDelayed(Dismiss_OSD_display, 10000);

                    }
                });
        }else if(isClient(Client.TIBO)){
            visualon_osd.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    visualon_osd.checkAsFavorite();
                    mainHandler.removeCallbacks(Dismiss_OSD_display);
                    mainHandler.postDelayed(Dismiss_OSD_display, 10000);

                }
            });}
        else {
            visualon_osd.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visualon_osd.checkAsFavorite();
                    mainHandler.removeCallbacks(Dismiss_OSD_display);
                    mainHandler.postDelayed(Dismiss_OSD_display, 10000);
                }
            });
        }


        // The three play/pause views share doPlayPause. The EPG, info, channel menu and favourite
        // groups below follow the same pattern.
        findViewById(R.id.play_pause_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               doPlayPause();
            }
        });

        findViewById(R.id.play_pause_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPlayPause();
            }
        });

        findViewById(R.id.play_pause_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPlayPause();
            }
        });

        findViewById(R.id.epg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayEpg();
            }
        });

        findViewById(R.id.epg_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayEpg();
            }
        });

        findViewById(R.id.epg_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayEpg();
            }
        });

        findViewById(R.id.info_btn_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo();
            }
        });

        findViewById(R.id.info_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo();
            }
        });

        findViewById(R.id.info_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               displayInfo();
            }
        });

        findViewById(R.id.channel_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChannelMenuFromOsd();
            }
        });

        findViewById(R.id.channel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChannelMenuFromOsd();
            }
        });

        // These favourite views go through checkAsFavorite, which does the same as the OSD
        // favourite button.
        findViewById(R.id.favorite_checkbox2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAsFavorite();
            }
        });

        findViewById(R.id.favorite_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAsFavorite();
            }
        });

        findViewById(R.id.favorite_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAsFavorite();
            }
        });

    }

    private void findViews() {
        channel_carousel = findViewById(R.id.new_channel_carousel);
        visualon_osd = findViewById(R.id.visualon_osd);
        genre = findViewById(R.id.genre);
        genresList = findViewById(R.id.genre_list);

        // On mobile the grid gets a plain horizontal LinearLayoutManager with variable item size
        // in place of its own layout.
        if (isMobile()) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            channel_carousel.setLayoutManager(linearLayoutManager);
            channel_carousel.setHasFixedSize(false);
        }

        catch_up_osd = findViewById(R.id.catch_up_osd);
        // Lets the ruler call onDialogDismiss, which closes the catch-up loading dialog.
        catch_up_osd.setDialogDismissListener(this);
    }

    /**
     * With true and the carousel already shown, it only takes focus again. With true and the
     * carousel hidden, it selects the playing channel, fades the carousel in and focuses it. With
     * false, it hides the carousel and gives its space to the genre list.
     */
    private void toggleChannelCarousel(boolean toggle) {
        if (channel_carousel.isShown() && toggle) {
            channel_carousel.requestFocus();
        } else if (toggle) {
            // Matches on id. If the playing channel is not in the current category's list, the
            // selection is left as it was.
            for (TVChannelObject ch : channels) {
                if (ch.id == current_playing_channel.id) {
                    channel_carousel.setSelectedPosition(channels.indexOf(ch));
                    break;
                }
            }
            Utils.setViewVisibleWithAnimation(channel_carousel, standart_fade_in_animation);
            channel_carousel.requestFocus();
            channel_carousel.requestFocusFromTouch();
        } else {
            channel_carousel.setVisibility(View.GONE);
            // The carousel's space is freed, so the genre list is resized to match.
            refreshGenreListLayout();
        }
    }

    // On mobile, sizes the genre list to the space left by the OSD or the carousel
    private void refreshGenreListLayout() {
        if (isMobile()) {
            if (visualon_osd.getVisibility() == View.VISIBLE) {
                // Height is the screen height minus the OSD height. For example, a 1080-pixel
                // screen with a 300-pixel OSD gives 780.
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220), metrics.heightPixels - visualon_osd.getHeight()));

            } else if (channel_carousel.getVisibility() == View.VISIBLE) {
                // Leaves 1.2 times the carousel height free. For example, a 200-pixel carousel on
                // a 1080-pixel screen gives 1080 − 240 = 840.
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220), metrics.heightPixels - (int) (1.2 * getResources().getDimension(R.dimen.channel_carousel_height))));
            } else {
                // With neither overlay visible, the list takes the full height of its parent.
                genresList.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDPI(this, 220), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Greenrobot EventBus 2 finds handlers by the method name onEvent, so both onEvent methods
        // receive events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void onEvent(ChannelClickEvent event) {

        // The category is stored first, so later EPG and menu intents carry the one the click came
        // from.
        current_category_id = event.getCategoryId();

        toggleChannelCarousel(false);
        int channelPosition = event.getChannelPosition();
        // The position indexes channels as they stand now, and the channel is read again from the
        // database by its number.
        TVChannelObject newchannel = DatabaseQueries.getChannelByNumber(channels.get(channelPosition).channel_number);
        changeChannel(newchannel);
    }

    private ProgressDialog progressDialogCatchup;

    /**
     * Stores the chosen start time and restarts the ruler's 12-second hide. The previous pending
     * playback is cancelled so rapid picks coalesce: events at 0 s and 1 s give one playback at
     * 2.5 s, using the second time.
     */
    public void onEvent(CatchUpStartTimeEvent event) {
        timeStartCatchup = event.getStartTime();
        dismissCatchupDisplay();
        mainHandler.removeCallbacks(PlayCatchUpStream);
        mainHandler.postDelayed(PlayCatchUpStream, 1500);
    }

    private String timeStartCatchup;

    /**
     * Sends the base request parameters plus the current channel number and the start time, then
     * starts the ruler's load timer.
     */
    private void playCatchupStream() {
        log.i(TAG + " playCatchupStream timeStartCatchup: " + timeStartCatchup);
        HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters();
        parameters.put("channelNumber", current_playing_channel.channel_number + "");
        parameters.put("timestart", timeStartCatchup + "");
        getCatchupStreamData(parameters);
        catch_up_osd.startCatchupLoadTimer();
        if (catch_up_osd.getChangeMethod() == null) {
            catch_up_osd.setChangeMethod("touch/air mouse");
        }
        catch_up_osd.setChangeMethod(null);
    }

    protected Runnable PlayCatchUpStream = new Runnable() {
        @Override
        public void run() {
            playCatchupStream();
        }
    };


    /**
     * Hides the OSD and opens the EPG with the current category and channel number. onResume reads
     * the choice back when this activity returns.
     */
    public void displayEpg() {
        Utils.setViewGoneWithAnimation(visualon_osd, standart_fade_out_animation);
        log.i(TAG + " displayEpg: ");
        if (isMobile()) {
            Intent intent = new Intent();
            intent.setClass(LiveTvPlayerSuperclass.this, EpgMobileGridActivity.class);
            // REORDER_TO_FRONT brings an existing mobile grid instance forward instead of stacking
            // a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            intent.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            intent.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            intent.putExtra("CURRENT_CHANNEL_NUMBER", current_playing_channel.channel_number);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(LiveTvPlayerSuperclass.this, EpgBigScreen.class);
            // NO_HISTORY keeps the big-screen EPG out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(Utils.CURRENT_CATEGORY_ID, current_category_id);
            intent.putExtra("CURRENT_CHANNEL_NUMBER", current_playing_channel.channel_number);
            startActivity(intent);
        }
    }

    /**
     * Toggles the description panel. Opening it starts the asynchronous getChannelInfo, which
     * fills in the text later; closing it clears the text. Both paths restart the 10-second OSD
     * hide.
     */
    public void displayInfo() {
        if (visualon_osd.description_linear_layout.getVisibility() == View.GONE) {
            getChannelInfo();
            visualon_osd.description_linear_layout.setVisibility(View.VISIBLE);
            visualon_osd.info_button.setBackgroundResource(R.drawable.icon_description_close);

        } else {
            visualon_osd.info_button.setBackgroundResource(R.drawable.info_new);
            visualon_osd.description_linear_layout.setVisibility(View.GONE);
            visualon_osd.program_description.setText("");
        }
        mainHandler.removeCallbacks(Dismiss_OSD_display);
        mainHandler.postDelayed(Dismiss_OSD_display, 10000);
    }

    /**
     * Loads the adult flag (default true) and the category from the intent (0 means all channels).
     * It then picks the first channel: the last one viewed if stored and still in the channel list,
     * otherwise the first channel of the category. first_channel must not be null, because it is
     * dereferenced right away.
     */
    private void initializeStateVariables() {
        is_adult_content = PrefsHelper.getInstance().getBoolean(ADULT_CHANNEL, true);
        current_category_id = getIntent().getIntExtra("current_cat_id", 0);
        mainHandler = new Handler();
        // Must follow the adult and category reads, because both filter the channel list.
        setupChannels();

        TVChannelObject first_channel = null;
        if (PrefsHelper.getInstance().isSet(LAST_CHANNEL_VIEWED)) {
            // LAST_CHANNEL_VIEWED is stored as text by setCurrentPlayingChannel and parsed back as
            // a channel number here. A channel since removed from the list gives null.
            first_channel = DatabaseQueries.getChannelByNumber(Integer.parseInt(PrefsHelper.getInstance().getString(LAST_CHANNEL_VIEWED)));
        }
        if (first_channel == null) {
            // Category 0 goes to the first branch only when no channel was ever stored. With
            // category 0 both branches pass 0, so they differ only for a real category. For
            // example, stored channel 12 no longer found with category 5 gives category 5's first
            // channel.
            if (!PrefsHelper.getInstance().isSet(LAST_CHANNEL_VIEWED) && current_category_id == 0) {
                first_channel = DatabaseQueries.getFirstChannel(is_adult_content, 0);
            } else {
                first_channel = DatabaseQueries.getFirstChannel(is_adult_content, current_category_id);
            }
        }
        // Also persists the choice, so the next launch starts from it.
        setCurrentPlayingChannel(first_channel);
        log.i(TAG + " initializeStateVariables first_channel: " + first_channel.channel_number + " " + first_channel.title + " " + first_channel.stream_url);
        endlessScroll = isClient(Client.WINTV);
        // setupCarousel comes after the current channel is set, because it searches for that
        // channel to preselect it.
        initalizeAdapters();
        setupCarousel();
    }

    private void setupChannels() {
        // 0 loads every channel allowed by the adult flag; any other id loads that category's
        // channels.
        if (current_category_id == 0) {
            channels = DatabaseQueries.getAllObjectChannels(is_adult_content);

        } else {
            channels = DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
        }
    }

    private void initalizeAdapters() {
        // Built with category 0 and replaced by setupCarousel straight after.
        channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, 0);
        channel_carousel.setAdapter(channel_carousel_adapter);
    }

    /**
     * Set by a genre list click and cleared on the next setupCarousel.
     */
    private boolean from_GenresOnClick = false;
    /**
     * Index of the selected entry in the genre list, used to restore the highlight when the list
     * reopens.
     */
    private int current_category_position = 0;

    /**
     * Reloads channels for the current category, builds a fresh adapter and preselects the playing
     * channel by number before attaching it. Both branches of the flag run the same query.
     */
    public void setupCarousel() {
        if (from_GenresOnClick) {
            from_GenresOnClick = false;
            if (current_category_id == 0) {
                channels = DatabaseQueries.getAllObjectChannels(is_adult_content);

            }else {

                channels =DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            }

                channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
        } else {
            if (current_category_id == 0) {
                channels = DatabaseQueries.getAllObjectChannels(is_adult_content);

            }else {

                channels =DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            }

            channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
        }
        // No break, so if a number appears twice the last index wins. For example, channel 7 at
        // index 3 sets selection 3 on both the adapter and the grid.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).channel_number == getCurrentPlayingChannel().channel_number) {
                channel_carousel_adapter.setSelectedPosition(i);
                channel_carousel.setSelectedPosition(channel_carousel_adapter.getSelectedPosition());
                channel_carousel.requestLayout();
            }
        }
        // The adapter is attached after the selection is set, so the grid opens on the playing
        // channel.
        channel_carousel.setAdapter(channel_carousel_adapter);
    }

    /**
     * BACK closes the overlay getShownView reports, one per press. While the ruler is visible,
     * other keys only restart its hide timer. Otherwise MENU opens the channel menu, up and down
     * zap, centre or enter shows the OSD, and left or right opens the carousel when no overlay is
     * shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.i(TAG + " onKeyDown " + getCurrentFocus() + " " + event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getShownView() == channel_carousel) {
                toggleChannelCarousel(false);
                return true;
            } else if (getShownView() == visualon_osd) {
                toggleOSD(false);
                return true;
            } else if (getShownView() == genresList) {
                genresList.setVisibility(View.GONE);
                return true;
            } else if (getShownView() == catch_up_osd) {
                Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);

                return true;
            }
            // With no overlay shown, BACK gets the default behaviour, which finishes the activity.
            return super.onKeyDown(keyCode, event);
        } else if (catch_up_osd.getVisibility() == View.VISIBLE) {
            dismissCatchupDisplay();
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleChannelMenu();
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){

            changeChannelUpDown(keyCode);
            return true;

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && (getShownView() == null || getShownView() == visualon_osd)) {
            // Passing true refreshes the OSD data when the OSD is already visible, rather than
            // hiding it.
            toggleOSD(true);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (getShownView() == null) {
                toggleChannelCarousel(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // Switches to the channel picked in the screen that was running before this one
    @Override
    public void onResume() {
        // RUNNING_ACTIVITY holds the simple class name of the screen that ran last, compared
        // without case, and picks which return path to handle.
        if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())) {

            // −1 means no channel was picked. It is reset before switching, so a later return does
            // not apply the same pick again.
            if (ChannelMenuFragment.clicked_channel != -1) {
                TVChannelObject previous_channel = getCurrentPlayingChannel();
                TVChannelObject play_channel = DatabaseQueries.getChannelByNumber(ChannelMenuFragment.clicked_channel);
                ChannelMenuFragment.clicked_channel = -1;

                // Switches only when both channels resolve and their ids differ.
                if (previous_channel != null && play_channel != null) {
                    if (previous_channel.id != play_channel.id) {
                        log.i(TAG + " onResume playchannel from menu");
                        changeChannel(play_channel);
                    }
                }
            }
        } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(RUNNING_ACTIVITY, ""), EpgMobileGridActivity.class.getSimpleName())) {

            TVChannelObject previous_channel = getCurrentPlayingChannel();

            if (EpgMobileGridActivity.clicked_channel != null) {

                // Compared by channel number. The clicked channel is cleared below whether or not
                // a switch happened.
                if (previous_channel.channel_number != EpgMobileGridActivity.clicked_channel.channel_number) {
                    if (previous_channel != null && EpgMobileGridActivity.clicked_channel != null) {
                        changeChannel(EpgMobileGridActivity.clicked_channel);
                    }
                }
            }
            EpgMobileGridActivity.clicked_channel = null;
        } else if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(RUNNING_ACTIVITY, ""), EpgBigScreen.class.getSimpleName())) {

            TVChannelObject previous_channel = getCurrentPlayingChannel();

            // Defaults to channel 1 if nothing is stored. For example, if the EPG left 15 stored
            // while 9 is playing, the player switches to 15.
            if (previous_channel.channel_number != PrefsHelper.getInstance().getInt(PLAYING_CHANNEL, 1)) {
                changeChannel(DatabaseQueries.getChannelByNumber(PrefsHelper.getInstance().getInt(PLAYING_CHANNEL, 1)));
            }
        }

        // Called after any switch, so resume logic higher up runs with the new channel already
        // set.
        super.onResume();
    }

    /**
     * Hides the carousel and genre list, then shifts current to previous. In this class it does
     * not call prepareStream.
     */
    protected void changeChannel(TVChannelObject channel) {
        toggleChannelCarousel(false);
        genresList.setVisibility(View.GONE);
        setPreviousPlayingChannel(getCurrentPlayingChannel());
        setCurrentPlayingChannel(channel);
    }

    private void changeChannelUpDown(int keyCode) {
        // DPAD_UP asks for the next channel and DPAD_DOWN for the previous one, within the
        // category and the adult filter. null means there is no neighbour, so the channel stays.
        TVChannelObject new_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number,current_category_id, keyCode == KeyEvent.KEYCODE_DPAD_UP, is_adult_content);
        if (new_channel != null) {
            changeChannel(new_channel);
        }
    }

    /**
     * Shows the OSD with fresh data when no overlay is up, or refreshes it when it is visible and
     * updateTimeLapses is true. It hides the OSD when it is visible and the flag is false. Each
     * call restarts the 5-second hide.
     */
    public void toggleOSD(boolean updateTimeLapses) {
        log.i(TAG + "toggleOSD " + visualon_osd.getVisibility());
        if ((getShownView() == null && visualon_osd.getVisibility() != View.VISIBLE) || (visualon_osd.getVisibility() == View.VISIBLE && updateTimeLapses)) {
            visualon_osd.setupOsdData(updateTimeLapses);
            Utils.setViewVisibleWithAnimation(visualon_osd, standart_fade_in_animation);
        } else if (visualon_osd.getVisibility() == View.VISIBLE) {
            visualon_osd.setVisibility(View.GONE);
        }

        mainHandler.removeCallbacks(Dismiss_OSD_display);
        mainHandler.postDelayed(Dismiss_OSD_display, 5000);
    }

    /**
     * Kept as one field, so removeCallbacks matches the instance posted earlier.
     */
    private Runnable Dismiss_OSD_display = () -> dismissOsdDisplay();


    private void loadAnimations() {
        standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
        standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);
        slide_left_right_animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
        slide_right_left_animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_left);
    }

    protected TVChannelObject getCurrentPlayingChannel() {
        return current_playing_channel;
    }

    /**
     * The channel must not be null. Its title and number are persisted on every change, and the
     * number is stored as text for initializeStateVariables to read back on the next launch. The
     * number is also stored as PLAYING_CHANNEL, which the catch-up ruler and the EPG return read.
     */
    protected void setCurrentPlayingChannel(TVChannelObject current_playing_channel) {
        // The OSD gets the channel before the preferences are written.
        this.current_playing_channel = current_playing_channel;
        visualon_osd.setCurrent_playing_channel(current_playing_channel);
        PrefsHelper.getInstance().setValue(LAST_CHANNEL_VIEWED_NAME, current_playing_channel.title);
        PrefsHelper.getInstance().setValue(LAST_CHANNEL_VIEWED, current_playing_channel.channel_number + "");
        PrefsHelper.getInstance().setValue(PLAYING_CHANNEL, current_playing_channel.channel_number);
    }

    protected TVChannelObject getPreviousPlayingChannel() {
        return previous_playing_channel;
    }

    protected void setPreviousPlayingChannel(TVChannelObject previous_playing_channel) {
        this.previous_playing_channel = previous_playing_channel;
    }

    private void dismissOsdDisplay() {
        Utils.setViewGoneWithAnimation(visualon_osd, standart_fade_out_animation);
    }


    /**
     * Does not hide the ruler now. It restarts the 12-second hide, then resizes the genre list.
     */
    private void dismissCatchupDisplay() {
        mainHandler.removeCallbacks(Dismiss_OSD_CatchUp);
        mainHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);

        refreshGenreListLayout();
    }

    /**
     * A single instance, so the cancels in doPlayPause and dismissCatchupDisplay reach the pending
     * post.
     */
    protected Runnable Dismiss_OSD_CatchUp = () -> {
        Utils.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
        refreshGenreListLayout();
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes through the detector, which dispatches to the gesture
        // methods below.
        return gDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Passes true, so a tap shows or refreshes the OSD but never hides it. When another
        // overlay is shown, only the hide timer restarts.
        log.i(TAG + " onSingleTapUp " + event);
        toggleOSD(true);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // If the OSD is up, it is hidden and the carousel rebuilt. A hidden genre list also
        // triggers a rebuild. The carousel is then shown and the genre list sized to it.
        log.i(TAG + " onLongPress ");
        if (getShownView() == visualon_osd) {
            toggleOSD(false);
            setupCarousel();
            refreshGenreListLayout();
        }
        if (genresList.getVisibility() == View.INVISIBLE || genresList.getVisibility() == View.GONE) {
            setupCarousel();
        }
        toggleChannelCarousel(true);
        refreshGenreListLayout();
    }

    // A horizontal swipe longer than a fifth of the screen width switches channel
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        log.i(TAG + " onFling ");
        try {
            // Left swipe: width divided by distance below 5 means distance above a fifth of the
            // width. For example, width 1080 and distance 300 gives 3.6, so it switches to the
            // next channel; distance 200 gives 5.4 and is ignored.
            if (event2.getX() < event1.getX() && ((widthPixelScreen / (event1.getX() - event2.getX())) < 5)) {
                switchChannelWithSwipe(1);
            } else if (event2.getX() > event1.getX() && ((widthPixelScreen / (event2.getX() - event1.getX())) < 5)) {
                switchChannelWithSwipe(0);
            }
        } catch (Exception e) {
        }
        // Returns false whether or not a channel was switched.
        return false;
    }

    /**
     * Opens the channel menu with the adult flag and category. NO_HISTORY drops the menu once it
     * is left, and the pick comes back through ChannelMenuFragment.clicked_channel in onResume.
     */
    private void toggleChannelMenu() {
        Intent intent = new Intent(this, LiveTvChannelMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("isAdult", is_adult_content);
        intent.putExtra("currentCategort",current_category_id);
        startActivity(intent);
    }

    /**
     * Same as toggleChannelMenu, but it hides the OSD first, because it is started from an OSD
     * button.
     */
    public void toggleChannelMenuFromOsd() {
        visualon_osd.setVisibility(View.GONE);
        Intent intent = new Intent(this, LiveTvChannelMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("isAdult", is_adult_content);
        intent.putExtra("currentCategort",current_category_id);
        startActivity(intent);
    }

    /**
     * Priority order is carousel, OSD, genre list, then ruler. isShown also requires every
     * ancestor to be visible. Only the first match is returned, so BACK closes overlays one at a
     * time.
     */
    protected View getShownView() {
        log.i(TAG + " getShownView " + channel_carousel.isShown() + " " + channel_carousel.getVisibility());
        if (channel_carousel.isShown()) {
            return channel_carousel;
        } else if (visualon_osd.isShown()) {
            return visualon_osd;
        } else if (genresList.isShown()) {
            return genresList;
        } else if (catch_up_osd.isShown()) {
            return catch_up_osd;
        }
        return null;
    }

    // Tokenized channels fetch a token from token_url and append it; encrypted ones get the auth parameter
    protected void prepareStream(TVChannelObject channel) {

        stream = channel.stream_url;
        log.i(TAG + " prepareStream stream start ");
        // The token flag counts when, trimmed and lowercased, it starts with "1" or equals "true".
        // This branch is checked first, so a tokenized channel never gets the auth parameter.
        if (channel.token.trim().toLowerCase(Locale.getDefault()).startsWith("1") || channel.token.trim().toLowerCase().equals("true")) {
            try {
                // Cancels any pending request tagged getToken before sending the new one under the
                // same tag.
                AndroidNetworking.forceCancel("getToken");
                // Parameters are built from the token timestamp and posted with the company id
                // header to the channel's token_url.
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters(Global.getTokenTimestamp());
                ANResponse anResponse = AndroidNetworking.post(channel.token_url)
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders(COMPANY_ID, String.valueOf(Global.COMPANY_ID))
                        .addBodyParameter(parameters)
                        .setTag("getToken")
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                            log.i("getToken timeTakenInMillis : " + timeTakenInMillis);
                            log.i("getToken bytesSent : " + bytesSent);
                            log.i("getToken bytesReceived : " + bytesReceived);
                            log.i("getToken isFromCache : " + isFromCache);
                        })
                        .executeForJSONObject();
                // On success the JSON is parsed as ServerResponseObject<String>, and the trimmed
                // extra_data is appended to the URL.
                if (anResponse.isSuccess()) {
                    ServerResponseObject<String> server_response = new GsonBuilder().create().fromJson(String.valueOf(anResponse.getResult()), new TypeToken<ServerResponseObject<String>>() {
                    }.getType());

                    String token = server_response.extra_data.trim();
                    stream += token;
                } else {
                    ServerResponseObject<String> server_response = new ServerResponseObject<>();
                    server_response.extra_data = "";
                    stream += "";
                    Utils.ToastMessage(getString(R.string.videonostreamerror));
                }
            } catch (Exception e) {
                ServerResponseObject<String> server_response = new ServerResponseObject<>();
                server_response.extra_data = "";
                e.printStackTrace();
                Utils.ToastMessage(getString(R.string.videonostreamerror));
            }
        } else if (channel.encryption.equals("1")) {
            // Encrypted channels get "?auth=" followed by Utils.getAuth().
            stream = stream + "?auth=" + Utils.getAuth();
        }
        log.i(TAG + " prepareStream stream prepared");
    }

    /**
     * Hook for subclasses. getCatchupStreamData passes a channel object holding the catch-up URL
     * and token fields.
     */
    protected void changeStreamForCatchup(TVChannelObject catchUpStream) {

    }

    protected void getCatchupStreamData(HashMap<String, String> parameters) {
        log.i(TAG + " getCatchupStreamData parameters: " + parameters);
        // The view model returns the data straight away. Only the first entry is used, and a null
        // or empty list leaves playback unchanged.
        ServerResponseObject<CatchUpStreamObject> catchUpStreamObjectServerResponseObject = braradexViewModel.getCatchupStreamData(parameters);
        if (catchUpStreamObjectServerResponseObject.response_object != null && !catchUpStreamObjectServerResponseObject.response_object.isEmpty()) {
            log.i(TAG + " getCatchupStreamData catchupStreamData: " + catchUpStreamObjectServerResponseObject.response_object.get(0).streamurl + " " + catchUpStreamObjectServerResponseObject.response_object.get(0).token + " " + catchUpStreamObjectServerResponseObject.response_object.get(0).token_url);
            TVChannelObject catchupStreamData = new TVChannelObject();
            catchupStreamData.stream_url = catchUpStreamObjectServerResponseObject.response_object.get(0).streamurl;
            catchupStreamData.token_url = catchUpStreamObjectServerResponseObject.response_object.get(0).token_url;
            // Appending "" turns the token field into a String, whatever its declared type.
            catchupStreamData.token = catchUpStreamObjectServerResponseObject.response_object.get(0).token + "";

            changeStreamForCatchup(catchupStreamData);
        }
    }

    private void getChannelInfo() {
        // Observes channel info for the playing channel, tied to this activity's lifecycle.
        braradexViewModel.getChannelInfoObservable(getCurrentPlayingChannel().channel_number).observe(LiveTvPlayerSuperclass.this, eventList -> {
            // Status codes below 300 count as success. Only the first event's description reaches
            // the OSD.
            if (eventList.status_code < 300) {
                if (!(eventList.response_object.size() <= 0)) {

                    for (int i = 0; i < eventList.response_object.size(); i++) {
                        String description = eventList.response_object.get(i).description;
                        if (i == 0) {
                            visualon_osd.program_description.setText(description);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same action as the OSD favourite button: toggle the favourite and restart the 10-second
     * hide.
     */
    public void checkAsFavorite() {
        visualon_osd.checkAsFavorite();
        mainHandler.removeCallbacks(Dismiss_OSD_display);
        mainHandler.postDelayed(Dismiss_OSD_display, 10000);
    }

    private void switchChannelWithSwipe(int change_direction) {
        // Does nothing while finishing or with no channel. Direction 1 asks for the next channel
        // and 0 for the previous one, and a null neighbour leaves the channel unchanged.
        if (!isFinishing() && getCurrentPlayingChannel() != null) {
            if (change_direction == 1) {
                TVChannelObject new_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);
                if (new_channel == null) {
                    getCurrentPlayingChannel();
                } else {
                    changeChannel(new_channel);
                }
            } else if (change_direction == 0) {
                TVChannelObject new_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
                if (new_channel == null) {
                    getCurrentPlayingChannel();
                } else {
                    changeChannel(new_channel);
                }
            }
        }
    }

    /**
     * Empty here. onCreate calls it after setContentView.
     */
    protected void setDynamicLayout() {
    }

    private void setupChannelMenuMobile() {
        // Built from every category, with the starting category and adult flag, and used as the
        // genre list adapter.
        ChannelMenuCategoryList channelMenuCategoryList = new ChannelMenuCategoryList(LiveTvPlayerSuperclass.this, DatabaseQueries.getAllCategoriesObjects(), current_category_id, is_adult_content);
        genresList.setAdapter(channelMenuCategoryList);
        // The genre list opens at the position of the starting category.
        for (int i = 1; i < channelMenuCategoryList.getCount(); i++) {
            if (channelMenuCategoryList.getItemId(i) == current_category_id) {
                current_category_position = i;
            }
        }
        genre.setVisibility(View.VISIBLE);

        // The genre button toggles the list. Opening it hides the OSD, shows the carousel, slides
        // the list in at full alpha and restores the highlighted category. Closing it slides the
        // list out and dims the button.
        genre.setOnClickListener(v -> {
            if (genresList.getVisibility() == View.GONE) {
                if (getShownView() == visualon_osd) {
                    toggleOSD(false);
                }
                if (channel_carousel.getVisibility() != View.VISIBLE) {
                    toggleChannelCarousel(true);
                }
                genresList.startAnimation(slide_left_right_animation);
                genresList.setVisibility(View.VISIBLE);
                refreshGenreListLayout();
                genre.setAlpha(1.0f);
                channelMenuCategoryList.setSelectedIndex(current_category_position);
                genresList.setSelection(current_category_position);
            } else {
                genresList.startAnimation(slide_right_left_animation);
                // The list is hidden only when the slide-out ends, so the animation stays visible.
                // The genre list layout is then refreshed.
                slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        genresList.setVisibility(View.GONE);
                        refreshGenreListLayout();
                        genre.setAlpha(0.5f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // Position 0 or below selects all channels; any other position takes that category's id.
        // The flag is set before setupCarousel rebuilds the list.
        genresList.setOnItemClickListener((parent, view, category_position, id) -> {
            log.i("EXOPLAYERACTIVITY onCreate genresList.setOnItemClickListener category_position: " + category_position);
            if (getShownView() == visualon_osd) {
                toggleOSD(false);
            }
            toggleChannelCarousel(true);
            channelMenuCategoryList.setSelectedIndex(category_position);
            current_category_position = category_position;
            refreshGenreListLayout();
            if (category_position <= 0) {
                current_category_id = 0;
            } else {
                current_category_id = ((ChannelCategoryObject) channelMenuCategoryList.getItem(category_position)).id;
            }

            from_GenresOnClick = true;

            setupCarousel();
            // Overrides the playing-channel preselect, so a new category opens at its first
            // channel.
            channel_carousel.setSelectedPosition(0);

        });
    }

    /**
     * Posts EventCatchUp and shows a cancellable loading dialog, which onDialogDismiss closes. It
     * then toggles the ruler; showing it hides the OSD, focuses the ruler and restarts the
     * 12-second hide.
     */
    public void doPlayPause() {
        EventBus.getDefault().post(new EventCatchUp("event"));

        progressDialogCatchup = new ProgressDialog(this);
        if (!progressDialogCatchup.isShowing()){
            progressDialogCatchup.setMessage(getString(R.string.loadingCatchUp));
            progressDialogCatchup.setCancelable(true);
            progressDialogCatchup.show();
        }
        if(catch_up_osd.getVisibility() == View.VISIBLE)
            catch_up_osd.setVisibility(View.GONE);
        else {
            visualon_osd.setVisibility(View.GONE);
            Utils.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            catch_up_osd.requestFocus();
            catch_up_osd.requestFocusFromTouch();
            mainHandler.removeCallbacks(Dismiss_OSD_CatchUp);
            mainHandler.postDelayed(Dismiss_OSD_CatchUp, 12000);
        }
    }

    @Override
    public void onDialogDismiss() {
        // The dialog stays null until play/pause is first pressed, hence the check.
        if(progressDialogCatchup != null){
            progressDialogCatchup.dismiss();
        }
    }
}
