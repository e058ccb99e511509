package com.braradex.braradex.webtv.activities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.inka.ncg2.Ncg2Agent;
import com.inka.ncg2.Ncg2Exception;
import com.inka.ncg2.Ncg2LocalWebServer;
import com.braradex.braradex.webtv.CatchUpRuler.CatchUpRuler;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.adapters.LiveTvGalleryImageAdapter;
import com.braradex.braradex.webtv.channelMenu.carousel.ChannelAdapter;
import com.braradex.braradex.webtv.database.DatabaseQueries;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.exoplayer_activities.OsdBox;
import com.braradex.braradex.webtv.firebase.PushNotificationLayout;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.pallycon.DemoLibrary;
import com.braradex.braradex.webtv.pallycon.GlobalPallyCon;
import com.braradex.braradex.webtv.pallycon.Ncg2ExceptionlEventListenerImpl;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapper;
import com.braradex.braradex.webtv.pallycon.Ncg2SdkWrapperListenerImpl;
import com.braradex.braradex.webtv.util.AdMobUtil;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.vod.components.BraradexViewModel;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live TV player screen: wires the OSD buttons, channel carousel or gallery, genre side bar, ads,
 * analytics timer and DRM agent, and reacts to gestures and to the catch-up dialog closing.
 */
public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener, CatchUpRuler.DialogDismissListener {
    protected Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    private ArrayList<TVChannelObject> channels;

    protected Animation slide_left_right_animation;
    protected Animation slide_right_left_animation;
    public int current_category_id;

    private ProgressDialog progress_dialog_init;

    public CustomVideoView surface_view;
    private Point ScreenSize;

    CatchUpRuler catch_up_osd;
    public OsdBox osd;

    public ImageView genre;
    public ListView genresList;

    private int height;

    private ChannelAdapter channel_carousel_adapter;
    protected HorizontalGridView new_channel_carousel;
    private boolean show_new_carousel, show_new_channel_menu, show_new_close_player_dialog;

    private int side_bar_category_id;
    private int temporary_current_category_id;
    private boolean from_GenresOnClick;

    protected int side_bar_position;
    public boolean is_adult_content;
    private TVChannelObject channel_after_admob;
    private String channel_url_after_admob, access_way_after_admob;

    private AdMobUtil adMobUtil;
    private long activityStartTime;
    private String current_program_log;
    public GestureDetector gestureDetector;
    public Handler handler;
    private Handler handler2;
    private Runnable sendlogRunnable;

    private BroadcastReceiver currentCategoryReceiver;
    Timer liveTvSceen;

    private PushNotificationLayout pushNotificationLayout;

    private GlobalPallyCon mGlobal;
    private Ncg2SdkWrapperListenerImpl mNcg2SdkListener;
    private Ncg2SdkWrapper mNcgSdkWrapper;
    private Ncg2LocalWebServer ncgLocalWebServer;

    private boolean endlessScroll;

    private BraradexViewModel braradexViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel.class);

        Utils.isClient(Client.BRARADEX);
        registerReceiver(currentCategoryReceiver, new IntentFilter("channel-category-update"));

        endlessScroll = Utils.isClient(Client.WINTV);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.player_activity);

        osd = findViewById(R.id.default_player_osd);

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


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ScreenSize = new Point();

        activityStartTime = System.currentTimeMillis();

        // admob
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ADMOB_ACTIONS, PrefsHelper.getInstance().getInt(BraradexCacheKey.ADMOB_ACTIONS, 0) + 1);
        adMobUtil = new AdMobUtil(this);

        // The close listener is added only when an interstitial exists. Without one, ad closing
        // never restarts playback here.
        if (adMobUtil.getmInterstitialAd () != null) {
            adMobUtil.getmInterstitialAd().setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    adMobUtil.getmInterstitialAd().loadAd(new AdRequest.Builder().build());

                    // The next interstitial is requested first, then playback resumes with the
                    // channel, URL and access way saved before the ad was shown. Those three
                    // fields must be set before showing the ad, or start receives null arguments.
                    surface_view.start(channel_after_admob, channel_url_after_admob, access_way_after_admob);
                    osd.setElapsedMillis(surface_view.getElapsedMillis());
                }
            });
        }


        // The new carousel and the new channel menu need an API level above 18, and the new close
        // dialog needs one above 20. For example, API 19 gets the new carousel with the old close
        // dialog.
        show_new_carousel           = Util.SDK_INT > 18;
        show_new_close_player_dialog= Util.SDK_INT > 20;
        show_new_channel_menu       = Util.SDK_INT > 18;

        new_channel_carousel = findViewById(R.id.new_channel_carousel);
        // On mobile the carousel uses a horizontal LinearLayoutManager. It is not marked
        // fixed-size because its items are replaced on each category change.
        if(Utils.isMobile()) {
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(PlayerActivity.this, LinearLayoutManager.HORIZONTAL, false);
            new_channel_carousel.setLayoutManager(horizontalLayoutManagaer);
            new_channel_carousel.setHasFixedSize(false);
        }

        catch_up_osd = findViewById(R.id.catch_up_osd);
        catch_up_osd.setDialogDismissListener(PlayerActivity.this);

        pushNotificationLayout = findViewById(R.id.default_player_push_notification_layout);

        if(Utils.isMobile()) {
            LinearLayout listLayout = findViewById(R.id.genre_group);

            genre = findViewById(R.id.genre);
            genre.setVisibility(View.VISIBLE);
            genresList = findViewById(R.id.genre_list);

            final CategoryAdapter categoryAdapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());

            genresList.setAdapter(categoryAdapter);
            height = genresList.getHeight();

            genre.setOnClickListener(view -> {
                if (genresList.getVisibility() == View.GONE) {
                    osd.setVisibility(View.GONE);

                    toggleTwoWayChannelListMenu();

                    genresList.startAnimation(slide_left_right_animation);
                    genresList.setVisibility(View.VISIBLE);
                    refreshGenreListLayout();
                    genre.setAlpha(1f);

                    categoryAdapter.setSelectedIndex(side_bar_position);
                    // Scrolls so the highlighted category sits one row below the top of the list,
                    // for example position 5 scrolls to row 4. Position 0 stays 0 so the index
                    // never becomes -1.
                    genresList.setSelection(side_bar_position != 0 ? side_bar_position - 1 : side_bar_position);

                } else {
                    genresList.startAnimation(slide_right_left_animation);

                    // The listener is attached on every close and replaces the previous one. The
                    // list is hidden only when the animation ends, so the slide-out stays visible.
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

            // A genre click reloads the channels for that category, remembers it as the side-bar
            // selection and rebuilds the carousel from the first channel.
            genresList.setOnItemClickListener((adapterView, view, i, l) -> {
                osd.setVisibility(View.GONE);
                toggleTwoWayChannelListMenu();
                categoryAdapter.setSelectedIndex(i);
                refreshGenreListLayout();
                refreshMainMenuChannels(categoryAdapter.getItem(i).id);

                side_bar_category_id = categoryAdapter.getItem(i).id;
                side_bar_position    = i;
                temporary_current_category_id = side_bar_category_id;
                // This one-shot flag makes the next setupCarousel use
                // temporary_current_category_id instead of current_category_id, so picking a
                // side-bar genre does not change the stored current category.
                from_GenresOnClick = true;

                setupCarousel();

                ChannelGallery.setSelection(0);
            });
        }

        gestureDetector = new GestureDetector(this, this);
        handler = new Handler();

        // restart the periodic log sending, first run after one minute
        handler2.removeCallbacks(sendlogRunnable);
        handler2.postDelayed(sendlogRunnable, 60000L);

        // Names the UI thread "Live" so it can be told apart in thread dumps and logs.
        Thread.currentThread().setName("Live");

        // mkdir creates only the last directory in the path, so "images" is created only when
        // "MediaBox" already exists.
        File newdir = new File(Environment.getExternalStorageDirectory().toString() + "/MediaBox/images");
        newdir.mkdir();


        ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this, channels);

        // Category 0 means all channels. setupCarousel queries without a category filter in that
        // case.
        int temp_id = getIntent().getIntExtra("current_cat_id", 0);

        if (temp_id != 0) {
            current_category_id = temp_id;
        } else {
            current_category_id = 0;
        }

        ChannelGallery = findViewById(R.id.channel_icon_gallery);

        new SetupChannelGallery().execute("");

        int position_gallery = 0;

        try {

            // A stored position of 0 leaves the gallery at its default selection. If reading or
            // selecting fails, the stored position is reset to 0 so the next start does not fail
            // the same way.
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


        new InitializeActivity().execute(0);
        super.onCreate(savedInstanceState);

        // The interval is in seconds. The default 600 means one log every 600000 ms, which is ten
        // minutes.
        int log_interval = PrefsHelper.getInstance().getInt(BraradexCacheKey.LOG_EVENT_INTERVAL, 600);

        liveTvSceen = new Timer();
        // Runs on the Timer thread, not the UI thread. The first log is sent after one full
        // interval, then repeats at that interval.
        liveTvSceen.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Stay time is counted from activity creation, so each log is cumulative. With 600
                // s, the third log reports 1800000 ms.
                long activityStayTime = System.currentTimeMillis() - activityStartTime;
                SendAnalyticsLogs.logScreenViewLiveTv(  "live tv",
                        "" + surface_view.getCurrentPlayingChannel().title
                        , activityStayTime, current_program_log
                        , "nativeplayer", "-1", "-1");
            }
        },log_interval*1000,log_interval*1000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 is the phone permission request. Only the first grant result is checked.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            initializeNcgAgent();
        } else {
            Utils.ToastMessage(getString(R.string.phone_permission_denied));
        }
    }

    void initializeNcgAgent() {
        mNcgSdkWrapper = Ncg2SdkWrapper.getInstance();
        // Setup runs only while the agent is uninitialized, so repeated permission grants do not
        // initialize it twice.
        if (mNcgSdkWrapper.getNcgAgent().isInitialized() == false) {
            Ncg2ExceptionlEventListenerImpl.getInstance().setApiKey("YOUR_API_KEY");
            Ncg2ExceptionlEventListenerImpl.getInstance().initialize(this);

            mNcg2SdkListener = new Ncg2SdkWrapperListenerImpl(this, PlayerActivity.class, this);

            mNcgSdkWrapper.init(this, mNcg2SdkListener);

            Ncg2Agent.OfflineSupportPolicy offlineSupport =
                    Ncg2Agent.OfflineSupportPolicy.OfflineSupport;
            offlineSupport.setCountOfExecutionLimit(20);   // how many times offline content can be played for a license without network connection
            try {
                // An init failure is only printed. The exception listener and the local web server
                // are still fetched afterwards.
                mNcgSdkWrapper.getNcgAgent().init(this, offlineSupport);
            } catch (Ncg2Exception e) {
                e.printStackTrace();
            }
            mNcgSdkWrapper.getNcgAgent().setExceptionalEventListener(Ncg2ExceptionlEventListenerImpl.getInstance());


            ncgLocalWebServer = mNcgSdkWrapper.getNcgAgent().getLocalWebServer();

        }
    }

    void startPlayerActivityIfPossible() {
        // Needs initializeNcgAgent to have run first, since it creates mNcg2SdkListener.
        mNcg2SdkListener.startPlayerActivity(mGlobal.mNcgFilePath);
    }

    @Override
    public void onDialogDismiss() {
        // Requires progress_dialog_init to exist whenever the catch-up dialog is dismissed.
        progress_dialog_init.dismiss();
    }

    /**
     * Offers to play the downloaded item. Cancel only closes the dialog and leaves the file where
     * it is.
     */
    public void displayDownloadCompleteDlg() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        builder.setTitle("Download Completed");

        builder.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss ();
                    // The player path must point at the moved file before
                    // startPlayerActivityIfPossible reads mGlobal.mNcgFilePath.
                    mGlobal.mNcgFilePath = DemoLibrary.getItemPath(mGlobal.mNcgFileNameForDownloading);

                    startPlayerActivityIfPossible();
                });

        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        builder.show();

        // The flag is cleared as soon as the dialog is shown, not when the user answers it.
        mGlobal.mDownloadCompleted = false;
    }

    /**
     * Moves a finished download from its download path to its item path. If no downloaded file
     * exists, this does nothing. An existing file at the target is replaced.
     */
    public void moveTempFileToDownloadDir() {
        String downloadingFilePath = DemoLibrary.getDonwloadPath(mGlobal.mNcgFileNameForDownloading);
        String fileName = DemoLibrary.getItemPath(mGlobal.mNcgFileNameForDownloading);

        File downloadingFile = new File(downloadingFilePath);
        if( downloadingFile.exists() == false)
            return;

        File file = new File(fileName);
        if( file.exists()) {
            // Skips the delete when both paths are the same file, so the file about to be renamed
            // is not removed first.
            if( downloadingFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0)
                file.delete();
        }

        downloadingFile.renameTo(file);
    }


    /**
     * Rebuilds the channel list for the active category. The new carousel is used on newer API
     * levels, and the Gallery otherwise.
     */
    public void setupCarousel()
    {
        if (show_new_carousel)
        {
            // The flag is cleared before the query, so only the first rebuild after a genre click
            // uses the temporary category.
            if (from_GenresOnClick)
            {
                from_GenresOnClick = false;

                if (temporary_current_category_id == 0) {
                    channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
                } else {
                    channels = DatabaseQueries.getAllObjectChannels(temporary_current_category_id, is_adult_content);
                }

                channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, temporary_current_category_id);
            }
            else
            {
                if (current_category_id == 0) {
                    channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
                } else {
                    channels = DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
                }

                channel_carousel_adapter = new ChannelAdapter(this, channels, endlessScroll, current_category_id);
            }


            // Finds the playing channel by channel_number, not by list index, because the list
            // depends on the category. If there is no match, nothing scrolls.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).channel_number == surface_view.getCurrentPlayingChannel().channel_number) {
                    new_channel_carousel.requestLayout();

                    final int finalX = i;
                    // The scroll is delayed 200 ms so that it runs after the adapter below is
                    // attached and the layout pass has finished.
                    new_channel_carousel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToCertainPosition(finalX, channels.get(finalX).title);
                        }
                    }, 200L);

                    break;
                }
            }

            // The adapter is attached after the delayed scroll is posted. This works because the
            // scroll runs 200 ms later.
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        }
        else
        {
            ChannelGallery = findViewById(R.id.channel_icon_gallery);

            if (current_category_id == 0) {
                channels = DatabaseQueries.getAllObjectChannels(is_adult_content);
            } else {
                channels = DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            }


            // Looks up the Gallery again and drops the old adapter, so a fresh adapter is bound to
            // the current view.
            if (ChannelGallery != null) {
                ChannelGallery = null;
                ChannelGallery = findViewById(R.id.channel_icon_gallery);
                ChannelGalleryAdapter = null;
            }

            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this, channels);
            ChannelGallery.setAdapter(ChannelGalleryAdapter);

            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();

            // After the Gallery is rebuilt, no channel counts as last viewed until one is picked
            // again.
            PrefsHelper.getInstance().setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");

            setupCarouselListeners();
        }
    }

}
