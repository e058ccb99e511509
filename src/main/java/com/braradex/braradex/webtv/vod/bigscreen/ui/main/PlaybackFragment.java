/*
 * Plays one video-on-demand card on a Leanback playback screen backed by ExoPlayer. onCreate reads
 * the card as JSON from the host intent. The lifecycle callbacks create and release the player,
 * adapter and glue together. play() prepares a merged source of the main stream plus one
 * side-loaded SubRip source per subtitle entry. Resume state passes through PrefsHelper: exitMovie
 * stores the stop position and URL, and the next play() of the same URL offers to seek back there.
 * A Timer posts periodic "play" analytics, and the player listener logs start and stop, finishes
 * the activity at the end and shows error toasts.
 */
package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PlaybackSeekUi;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.models.Card;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.MakeWebRequests;
import com.braradex.braradex.webtv.web.SendAnalyticsLogs;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the glue's controls overlay inside a PlayerView that renders the video, and receives the
 * glue's audio, video and caption clicks through OnActionClickedListener. The player, adapter,
 * glue and track selector are created together in initializePlayer and nulled together in
 * releasePlayer, so the delegating methods and getters work only between those two calls.
 */
public class PlaybackFragment extends PlaybackSupportFragment implements VideoPlayerGlue.OnActionClickedListener {

    public static final String TAG = "PlaybackFragment";

    /**
     * Update period in milliseconds handed to LeanbackPlayerAdapter for pushing playback position
     * to the glue.
     */
    private static final int UPDATE_DELAY = 16;

    /**
     * Intent extra key under which onCreate expects the card as JSON.
     */
    public static final String URL = " ";
    /**
     * Optional intent extra key whose string replaces both the card's movie URL and its stream
     * URL.
     */
    public static final String MOVIE_URL = "movieUrl";

    /**
     * Static, so every instance shares it; the metered data sources report into it and logMovie
     * reads its bitrate estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private VideoPlayerGlue mPlayerGlue;
    private LeanbackPlayerAdapter mPlayerAdapter;

    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer mPlayer;
    /**
     * Created once in onCreate, attached to each new player and detached before that player is
     * released.
     */
    private PlayerEventListener eventListener;
    private Context mContext;
    private String userAgent;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Built once in onCreate and applied to every track selector that initializePlayer creates.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private boolean movieStarted = false;

    /**
     * The Card object representing the selected video.
     */
    public Card card;
    /**
     * Set in onCreate; the periodic log reports the milliseconds elapsed since this moment.
     */
    private long activityStartTime;
    /**
     * Chosen once in onCreate from the card's VOD type and sent with every analytics call.
     */
    private SendAnalyticsLogs.EventCategory eventCategory;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Started by logLoop from onCreate and cancelled in onStop; a cancelled Timer accepts no new
     * tasks.
     */
    Timer logTimer = new Timer();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    /*
     * The selected card to play is fetched from the incoming Intent.
     */

        mContext = getActivity();
        // Every HTTP data source built later sends this user agent.
        userAgent = Util.getUserAgent(mContext, "VideoPlayerGlue");
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        Gson gson = new Gson();
        String json = getActivity().getIntent().getStringExtra(URL);

        log.i("PlaybackFragment onCreate target: " + json);
        // The URL extra must hold a card JSON, since every later step dereferences card.
        card = gson.fromJson(json, Card.class);

        // an explicit movie url in the intent overrides the card's one
        if (getActivity().getIntent().getExtras().containsKey(MOVIE_URL)) {
            String movieUrl = getActivity().getIntent().getStringExtra(PlaybackFragment.MOVIE_URL);
            card.setMovieUrl(movieUrl);
            // the stream url is the one buildMediaSource plays, so the override goes there too
            card.getVodStream().setUrl(movieUrl);
        }

        // Films are logged under VOD, and any other VOD type under TV_EPISODE.
        eventCategory = card.getVodTypeEnum() == Card.VodType.FILM ? SendAnalyticsLogs.EventCategory.VOD : SendAnalyticsLogs.EventCategory.TV_EPISODE;
        activityStartTime = System.currentTimeMillis();

        eventListener = new PlayerEventListener();

        // Schedules the periodic analytics task, which runs until onStop cancels logTimer.
        logLoop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The Leanback view holding the controls overlay is nested inside the PlayerView below, so
        // the controls are drawn above the video surface.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        simpleExoPlayerView = new PlayerView(mContext);
        simpleExoPlayerView.setBackgroundColor(getResources().getColor(R.color.Black));
        // ExoPlayer's own controller is turned off because the Leanback glue supplies the
        // transport controls.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        configureSubtitleView();
        simpleExoPlayerView.addView(view);
        // Keeps the display awake while this view and its root are shown.
        simpleExoPlayerView.setKeepScreenOn(true);
        simpleExoPlayerView.getRootView().setKeepScreenOn(true);

        log.i("PlaybackFragment onCreateView: " + simpleExoPlayerView.getRootView().getRootView());

        // The PlayerView, not the Leanback view, becomes the fragment's root view.
        return simpleExoPlayerView;
    }

    /**
     * Styles side-loaded subtitles as light text with a transparent background and window, an
     * outlined edge in opaque dark gray, and a font loaded from the app assets.
     */
    private void configureSubtitleView() {

        int foregoundColor= getActivity().getResources().getColor(R.color.White1);
        int shadowColor= Color.argb(255,43,43,43);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JosefinSans-Regular.ttf");

        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(
                foregoundColor,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                shadowColor,
                typeface
        );

        simpleExoPlayerView.getSubtitleView().setStyle(captionStyleCompat);
        // The text size is a fraction of the subtitle view's height, so at 1080 pixels tall the
        // text is about 57.6 pixels.
        simpleExoPlayerView.getSubtitleView().setFractionalTextSize(0.0533f);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop. Up to API 23 it lives from
        // onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Up to API 23 the player is always created here. On later APIs, the null check keeps the
        // player that onStart made.
        if (Util.SDK_INT <= 23 || mPlayer == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses on every onPause, including on later APIs, where the player itself survives until
        // onStop.
        if(mPlayerGlue != null && mPlayerGlue.isPlaying()) {
            mPlayerGlue.pause();
        }
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the periodic analytics; logLoop is called only from onCreate.
        logTimer.cancel();

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * While showStopVideo is true, asks for confirmation before leaving and saves the resume state
     * on yes. After a player error has cleared the flag, it finishes at once. The two confirm
     * branches differ only in the dialog theme, which is applied from Lollipop on.
     */
    public void exitMovie() {

        log.i("PlaybackFragment exitMovie: "+mPlayerAdapter +" "+mPlayer + " "+mPlayerGlue);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showStopVideo) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

            dialogBuilder.setMessage(getActivity().getString(R.string.stopvod))
                    .setIcon(R.drawable.braradex_logo_icon)
                    .setNegativeButton(getActivity().getString(R.string.no), (dialog, id) ->
                            dialog.dismiss())
                    .setPositiveButton(getActivity().getString(R.string.yes), (dialog, id) -> {

                        // -1 means nothing is saved. It stays -1 when the adapter throws (for
                        // example when it is null after release), or when the position equals the
                        // duration, so a film watched to the end is not offered for resume.
                        // Stopping at 1,234,567 ms of 5,400,000 saves 1234567.
                        int position = -1;
                        try {
                            int current = (int) mPlayerAdapter.getCurrentPosition();
                            if (current != (int) mPlayerAdapter.getDuration()) {
                                position = current;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (position >= 0) {
                            try {
                                // VOD_POSITION, VOD_URL and VOD_RESUME are what play() checks
                                // before offering to resume this URL. The position also goes, with
                                // the card id, to MakeWebRequests.setMovieToResume.
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_POSITION, position);
                                MakeWebRequests.setMovieToResume(String.valueOf(card.getId()), position);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_STOPPED, true);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_URL, card.getMovieUrl());
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_RESUME, true);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        // Clears the resume-from-another-device flag when
                        // utility.stringCompareIgnoreCase matches the URL stored for it against
                        // this card's movie URL.
                        if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.VOD_RESUME_URL_FROM_ANOTHER_DEVICE, ""), card.getMovieUrl()))
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_RESUME_FROM_ANOTHER_DEVICE, false);

                        // Logged before finish so logMovie can still read the player; for movie
                        // stop it replaces the 0 with the percentage watched.
                        logMovie("movie stop", 0, "event");
                        getActivity().finish();
                    })
                    .setCancelable(false)
                    .show();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && showStopVideo) {
            dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(getActivity().getString(R.string.stopvod))
                    .setIcon(R.drawable.braradex_logo_icon)
                    .setNegativeButton(getActivity().getString(R.string.no), (dialog, id) ->
                            dialog.dismiss())
                    .setPositiveButton(getActivity().getString(R.string.yes), (dialog, id) -> {

                        int position = -1;
                        try {
                            int current = (int) mPlayerAdapter.getCurrentPosition();
                            if (current != (int) mPlayerAdapter.getDuration()) {
                                position = current;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (position >= 0) {
                            try {
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_POSITION, position);
                                MakeWebRequests.setMovieToResume(String.valueOf(card.getId()), position);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_STOPPED, true);
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_URL, card.getMovieUrl());
                                PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_RESUME, true);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        if (utility.stringCompareIgnoreCase(PrefsHelper.getInstance().getString(BraradexCacheKey.VOD_RESUME_URL_FROM_ANOTHER_DEVICE, ""), card.getMovieUrl()))
                            PrefsHelper.getInstance().setValue(BraradexCacheKey.VOD_RESUME_FROM_ANOTHER_DEVICE, false);

                        logMovie("movie stop", 0, "event");
                        getActivity().finish();
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // After a player error, no dialog is shown and no resume state is written.
            getActivity().finish();
        }
    }

    /**
     * Returns null before the first initializePlayer and after releasePlayer, as do the two
     * getters below.
     */
    public SimpleExoPlayer getmPlayer() {
        return mPlayer;
    }

    public LeanbackPlayerAdapter getmPlayerAdapter() {
        return mPlayerAdapter;
    }

    public VideoPlayerGlue getmPlayerGlue() {
        return mPlayerGlue;
    }

    /**
     * Creates the ExoPlayer, the LeanbackPlayerAdapter and the VideoPlayerGlue connecting them
     */

    private void initializePlayer() {

        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        // Each new player gets a fresh selector that carries the parameters kept from onCreate.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        trackSelector.setParameters(trackSelectorParameters);

        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        mPlayer.addListener(eventListener);

        mPlayerAdapter = new LeanbackPlayerAdapter(mContext, mPlayer, UPDATE_DELAY);

        // Sets showAudioButton and showVideoButton from the current track info, which the YUVTV
        // branch below reads. It returns early when no mapped track info exists yet.
        updateButtonVisibilities();

        Boolean showSubtitles;

        /*
        * no subtitles when the list is empty or holds a single entry without url
        * */
        if ((card.getVodSubtitle().size() == 1 && card.getVodSubtitle().get(0).getUrl().equalsIgnoreCase(""))
                || card.getVodSubtitle().size() == 0) {
            showSubtitles = false;
        } else {
            showSubtitles = true;
        }


        // Only the YUVTV client gets audio and video buttons driven by those flags; other clients
        // always get them hidden. With two subtitle entries, showSubtitles is true even if one
        // entry lacks a URL.
        if (Utils.isClient(Client.YUVTV)) {
            mPlayerGlue = new VideoPlayerGlue(mContext, mPlayerAdapter, this, showSubtitles, showAudioButton, showVideoButton);
        } else {
            mPlayerGlue = new VideoPlayerGlue(mContext, mPlayerAdapter, this, showSubtitles, false, false);
        }

        // Attaching the host binds the glue's controls to this fragment's overlay.
        mPlayerGlue.setHost(new PlaybackSupportFragmentGlueHost(this));

        PlaybackSeekDiskDataProvider.setDemoSeekProvider(mPlayerGlue, mPlayer.getDuration());

        // Requests playback once the adapter reports prepared; play() below is what prepares the
        // source.
        mPlayerGlue.playWhenPrepared();
        // Video renders into the PlayerView built in onCreateView, so that view must already exist
        // here.
        simpleExoPlayerView.setPlayer(mPlayer);

        play();
        // The rows adapter is built after the glue because it reads the glue's controls row and
        // row presenter.
        setAdapter(initializeRelatedVideosRow());

        log.i("PlaybackFragment initializePlayer autohide: " + isControlsOverlayAutoHideEnabled() + " " + isControlsOverlayVisible());


    }

    /**
     * Everything is nulled together so that onResume's null check builds a full new set. The
     * listener is removed before release so the old player reports nothing further.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.removeListener(eventListener);
            mPlayer.release();
            mPlayer = null;
            mPlayerGlue = null;
            trackSelector = null;
            mPlayerAdapter = null;
        }
    }

    /**
     * Sets the title, prepares the merged source and starts playback, then may ask to resume. The
     * resume dialog appears only for non-menu videos when VOD_RESUME is set and VOD_URL equals
     * this card's movie URL ignoring case. Yes seeks to VOD_POSITION when it is not negative; no
     * keeps playing from the start.
     */
    private void play() {
        mPlayerGlue.setTitle(card.getTitle());
        // The movie URL here only decides the content type; buildMediaSource loads the stream URL.
        prepareMediaForPlaying(Uri.parse(card.getMovieUrl()));
        mPlayerGlue.play();

        if (!card.getType().equals(Card.Type.MENU_VIDEO) && PrefsHelper.getInstance().getBoolean(BraradexCacheKey.VOD_RESUME, false) && PrefsHelper.getInstance().getString(BraradexCacheKey.VOD_URL, "").equalsIgnoreCase(card.getMovieUrl())) {

            // Both branches build the same dialog; only the themed builder depends on the API
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                dialogBuilder.setMessage(getActivity().getString(R.string.resumevod))
                        .setIcon(R.drawable.braradex_logo_icon)
                        .setNegativeButton(getActivity().getString(R.string.no), (dialog, id) ->
                                dialog.dismiss())
                        .setPositiveButton(getActivity().getString(R.string.yes), (dialog, id) -> {
                            try {
                                int position = PrefsHelper.getInstance().getInt(BraradexCacheKey.VOD_POSITION, -1);
                                if (position >= 0)
                                    mPlayerGlue.seekTo(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage(getActivity().getString(R.string.resumevod))
                        .setIcon(R.drawable.braradex_logo_icon)
                        .setNegativeButton(getActivity().getString(R.string.no), (dialog, id) ->
                                dialog.dismiss())
                        .setPositiveButton(getActivity().getString(R.string.yes), (dialog, id) -> {
                            try {
                                int position = PrefsHelper.getInstance().getInt(BraradexCacheKey.VOD_POSITION, -1);
                                if (position >= 0)
                                    mPlayerGlue.seekTo(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }

    }

    /**
     * Helper method to prepare media for playback
     *
     * @param mediaSourceUri: The uri of the media to playback
     */
    private void prepareMediaForPlaying(Uri mediaSourceUri) {

        // One slot for the main stream plus one per subtitle entry. With 3 subtitles the array has
        // 4 slots, main at 0 and subtitles at 1 to 3. An entry without url fills no slot, and the
        // slots left null are cut off before merging.
        MediaSource[] mediaSourceArray = new MediaSource[card.getVodSubtitle().size() + 1];

        MediaSource mMainSourceStream;

        MergingMediaSource mergedSource;

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), userAgent);
        MediaSource videoSource = new ExtractorMediaSource(mediaSourceUri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);

        // Must be built before buildMediaSource, which reads this field for the main stream and
        // for HLS, DASH and SmoothStreaming chunks. It also loads the subtitle files. Being
        // metered, these downloads feed BANDWIDTH_METER.
        mediaDataSourceFactory = buildDataSourceFactory(true);

        mMainSourceStream = buildMediaSource(mediaSourceUri, null, null, null);
        Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
                Format.NO_VALUE, "und");

        Format forcedSubtitle = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_TTML,
                Format.NO_VALUE, "und");

        int subtitleIndex = 0;
        // main stream first, one source per subtitle after it
        mediaSourceArray[0] = mMainSourceStream;
        int i = 0;
        for (i = 0; i < card.getVodSubtitle().size(); i++) {
            // an entry without url, which initializePlayer counts as no subtitles, is not loaded
            if (TextUtils.isEmpty(card.getVodSubtitle().get(i).getUrl())) {
                continue;
            }
            // Each subtitle becomes a SubRip text track whose language field carries the entry's
            // title.
            Format subtitleTrackFormat = Format.createTextSampleFormat(null, //format.
                    MimeTypes.APPLICATION_SUBRIP, //format.
                    Format.NO_VALUE, card.getVodSubtitle().get(i).getTitle());

            // subtitleIndex counts loaded subtitles, so it is also the slot of the latest one.
            // With entries a, an empty one and b, a lands in slot 1 and b in slot 2.
            subtitleIndex++;
            MediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(card.getVodSubtitle().get(i).getUrl()),
                    mediaDataSourceFactory, subtitleTrackFormat, C.TIME_UNSET);

            mediaSourceArray[subtitleIndex] = subtitleSource;
        }


        // The merged source plays the main stream and the subtitle sources side by side.
        // Continuing the example, the four-slot array is cut to its first three slots, dropping
        // the trailing null.
        mergedSource = new MergingMediaSource(Arrays.copyOf(mediaSourceArray, subtitleIndex + 1));
        mPlayer.prepare(mergedSource);

    }

    /**
     * Picks a source factory from the content type, inferred from the extension when one is given
     * and otherwise from the passed URI. It always loads the card's stream URL, falling back to
     * the movie URL when that is null. A URI ending in .m3u8 gives HLS and one ending in .mpd
     * gives DASH, and any unlisted type throws IllegalStateException. The handler and listener,
     * null from the only caller, are forwarded to createMediaSource.
     */
    private MediaSource buildMediaSource(Uri uri, String extension, Handler handler, MediaSourceEventListener listener) {
        @C.ContentType
        int type = TextUtils.isEmpty(extension) ? Util.inferContentType(uri) :
                Util.inferContentType("." + extension);

        Uri streamUri = Uri.parse(card.getVodStream().getUrl() != null ? card.getVodStream().getUrl() : card.getMovieUrl());
        switch (type) {
            // DASH and SmoothStreaming fetch chunks through the metered factory and manifests
            // through an unmetered one.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(streamUri, handler, listener);

            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(streamUri, handler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(
                        mediaDataSourceFactory)
                        .createMediaSource(streamUri, handler, listener);
            // Progressive files such as MP4 go through the extractor source.
            case C.TYPE_OTHER:

                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(streamUri, handler, listener);


            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }

    }

    /**
     * With true, the shared meter goes to both the outer factory and the HTTP factory it wraps;
     * with false, neither layer reports to it. The outer DefaultDataSourceFactory reads local,
     * asset and content URIs itself and hands network URIs to the HTTP factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter, buildDataSourceFactory(bandwidthMeter));
    }

    /**
     * The boolean overload resolves to this one because its argument is typed
     * DefaultBandwidthMeter, even when that argument is null.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Each HTTP request sends the user agent built in onCreate and reports transfers to the given
     * meter, if any.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * Helper method to build the rows adapter holding the playback controls row
     *
     * @return The {@link ArrayObjectAdapter} for the fragment
     */
    private ArrayObjectAdapter initializeRelatedVideosRow() {

        ClassPresenterSelector ps = new ClassPresenterSelector();
    /*
     * VideoPlayerGlue creates the PlaybackControlsRow and the
     * PlaybackControlsRowPresenter. We can use Glue's PlayRowPresenter
     * instead of defining it ourselves.
     */
        ps.addClassPresenter(mPlayerGlue.getControlsRow().getClass(), mPlayerGlue.getPlaybackRowPresenter());
        // The ListRow presenter is registered, but the adapter built here holds only the controls
        // row.
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(ps);
        mRowsAdapter.add(mPlayerGlue.getControlsRow());

        HeaderItem header = new HeaderItem(getString(R.string.related_movies));

        return mRowsAdapter;
    }

    /**
     * Helper method to implement next video from VideoPlayerGlue
     */
    public void skipToNext() {
        // Like the other delegating methods below, this needs a live glue, which is null after
        // releasePlayer.
        mPlayerGlue.next();
    }

    /**
     * Helper method to implement previous video from VideoPlayerGlue
     */
    public void skipToPrevious() {
        mPlayerGlue.previous();
    }

    /**
     * Helper method to implement rewind  from VideoPlayerGlue
     */
    public void rewind() {
        mPlayerGlue.rewind();
    }

    /**
     * Helper method to implement fastForward  from VideoPlayerGlue
     */
    public void fastForward() {

        log.i("PlaybackFragment fastForward: "+mPlayer+" "+mPlayerAdapter+" "+mPlayerGlue);
        mPlayerGlue.fastForward();
    }


    /**
     * Helper method to show control panel from VideoPlayerGlue
     */
    @Override
    public void showControlsOverlay(boolean runAnimation) {

        // Resets the activity's glue timeout each time the overlay shows; the cast requires the
        // host to be a PlaybackActivity.
        super.showControlsOverlay(runAnimation);
        ((PlaybackActivity) mContext).resetGlueTimeout();
    }

    /**
     * Selects different closed caption tracks
     */
    @Override
    public void onClosedCaptionsClicked() {

        log.i("PlaybackFragment onClosedCaptionsClicked");

        // trackSelector is null after releasePlayer, so this and the other click handlers need a
        // live player.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {

            log.i("PlaybackFragment onClosedCaptionsClicked: "+trackInfo.length+" "+trackInfo.toString());
            // Passes renderer index 2 to the track dialog, which opens only when track info
            // exists.
            clickMultiProfileButton(getString(R.string.select_subs), 2);
        }

        // The overlay is hidden even when no dialog opened.
        hideControlsOverlay(true);

    }

    @Override
    public void onAudioClicked() {
        log.i("PlaybackFragment onAudioClicked");

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            log.i("PlaybackFragment onAudioClicked: "+trackInfo.length+" "+trackInfo.toString());
            if (Utils.isClient(Client.YUVTV)) {
                clickMultiProfileButton(getResources().getString(R.string.select_audio), C.TRACK_TYPE_AUDIO);
            } else
                clickMultiProfileButton(getResources().getString(R.string.select_audio), C.TRACK_TYPE_AUDIO);
        }

    }

    @Override
    public void onVideoClicked() {
        log.i("PlaybackFragment onVideoClicked");
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            log.i("PlaybackFragment onVideoClicked: "+trackInfo.length+" "+trackInfo.toString());
            if (Utils.isClient(Client.YUVTV)) {
                clickMultiProfileButton(getResources().getString(R.string.select_video), 0);
            } else {
                clickMultiProfileButton(getResources().getString(R.string.select_video), 0);
            }
        }
    }

    /**
     * Opens ExoPlayer's track selection dialog for one renderer; choices made there are applied to
     * trackSelector by the dialog. Adaptive multi-track choice is offered for video, and for audio
     * only when the content has no video tracks, as in an audio-only stream. The disable option
     * lets the user switch that renderer off.
     */
    private void clickMultiProfileButton(CharSequence title, int rendererIndex) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            boolean allowAdaptiveSelections =
                    rendererType == C.TRACK_TYPE_VIDEO
                            || (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            Pair<AlertDialog, TrackSelectionView> dialogPair
                    = TrackSelectionView.getDialog(getActivity(), title,
                    getString(R.string.cancel), getString(R.string.ok1), trackSelector, rendererIndex);
            dialogPair.second.setShowDisableOption(true);
            dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
            dialogPair.first.show();
        }
    }


    /**
     * Cleared by onPlayerError, so that exitMovie then leaves without a dialog.
     */
    private boolean showStopVideo = true;
    /**
     * Set by updateButtonVisibilities and never cleared, like showVideoButton; both are read when
     * the YUVTV glue is built.
     */
    private boolean showAudioButton = false;
    private boolean showVideoButton = false;


    /**
     * Scans each renderer's track groups and raises the audio or video flag when that renderer
     * offers a choice; for audio it also notifies the glue. Runs from initializePlayer and on
     * every player state change.
     */
    private void updateButtonVisibilities() {
        log.i("PlaybackFragment updateButtonVisibilities");

        if (mPlayer == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            Log.e(TAG, "Track: " + mPlayer.getRendererType(i));
            // only renderers offering more than a single track count
            if (trackGroups.length != 0 && (trackGroups.length != 1 || trackGroups.get(0).length != 1)) {
                // One audio group with two language formats passes, as do two groups of one format
                // each; a single group with one format does not. Renderers of other types only get
                // logged.
                switch (mPlayer.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        showAudioButton = true;
                        mPlayerGlue.notifyAudioAction();
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        showVideoButton = true;
                        break;

                }
            }
        }

    }

    public Card.Type getCardType() {
        return card.getType();
    }

    /**
     * Sends one analytics event through SendAnalyticsLogs carrying the card id and title, the
     * category chosen in onCreate and "exoplayer" as the player name.
     */
    public void logMovie(String status, long timeWatched, String event) {
        // Both stay "-1" while there is no player or no video format yet. resolution is width x
        // height, e.g. "1920x1080", and bandwidth carries the meter's bitrate estimate.
        String bandwidth = "-1";
        String resolution = "-1";

        if (mPlayer != null && mPlayer.getVideoFormat() != null) {
            bandwidth = String.valueOf(BANDWIDTH_METER.getBitrateEstimate());
            resolution = mPlayer.getVideoFormat().width + "x" + mPlayer.getVideoFormat().height;

            if (status.equalsIgnoreCase("movie stop")) {
                // For movie stop, timeWatched becomes the percentage of the duration reached,
                // truncated to a whole number: 1,800,000 of 3,600,000 ms gives 50. Other statuses
                // keep the caller's value.
                timeWatched = (long) (((double) mPlayer.getCurrentPosition() / (double) mPlayer.getDuration()) * 100);
            }
        }
        SendAnalyticsLogs.logMovieVod(eventCategory, this.card.getId(), status, card.getTitle(), timeWatched, event, "exoplayer", resolution, bandwidth);
    }

    /**
     * Reads the interval in seconds from prefs, 600 by default, and runs the task first after one
     * interval and then once per interval; 600 gives 600,000 ms. The Timer runs the task on its
     * own thread. timePlayed counts the milliseconds since onCreate, including time spent paused.
     */
    public void logLoop() {
        int logInterval = PrefsHelper.getInstance().getInt(BraradexCacheKey.LOG_EVENT_INTERVAL, 600);
        logTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long timePlayed = System.currentTimeMillis() - activityStartTime;
                // logMovie reads the player, which lives on the main thread
                new Handler(Looper.getMainLooper()).post(() -> logMovie("play", timePlayed, "screen"));
            }
        }, logInterval * 1000, logInterval * 1000);
    }

    /**
     * Method used by PlayerEventListener to show error while playback
     */
    private void showToast(String message) {

        log.i("PlaybackFragment showToast");
        // Shows a long toast through the activity's application context, so the fragment must
        // still be attached here.
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show()   ;
    }

    /**
     * Seek UI client that logs seek start and each position change, and otherwise keeps the base
     * behaviour.
     */
    class MyPlaybackSeekUiClient extends PlaybackSeekUi.Client {

        @Override
        public void onSeekPositionChanged(long pos) {

            log.i("PlaybackFragment MyPlaybackSeekUiClient onSeekPositionChanged pos: "+pos);

            super.onSeekPositionChanged(pos);

        }

        @Override
        public void onSeekStarted() {

            log.i("PlaybackFragment MyPlaybackSeekUiClient onSeekStarted  ");
            super.onSeekStarted();

        }
    }

    /**
     * Turns player callbacks into analytics, the end-of-video exit, track button refreshes and
     * error toasts. It is attached in initializePlayer and removed in releasePlayer.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            log.i("PlaybackFragment PlayerEventListener onPlayerStateChanged: "+playWhenReady + " "+playbackState);

            super.onPlayerStateChanged(playWhenReady, playbackState);

            // movieStarted is never reset, so "movie start" is logged once per fragment, on the
            // first ready state with play requested.
            if (!movieStarted && playWhenReady && playbackState == Player.STATE_READY) {
                logMovie("movie start", 0, "event");
                movieStarted = true;
            }
            // Reaching the end logs movie stop with the percentage watched, then closes the
            // activity without the exit dialog and without saving a position.
            if (playbackState == Player.STATE_ENDED) {
                logMovie("movie stop", 0, "event");
                getActivity().finish();

            }
            // Refreshes the track button flags on every state change, after the end check above.
            updateButtonVisibilities();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            log.i("PlaybackFragment PlayerEventListener onPositionDiscontinuity: "+reason);

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

            log.i("PlaybackFragment PlayerEventListener onPlayerError: "+e.type);
            // Any error turns the exit confirmation off, so leaving after an error skips the
            // resume bookkeeping.
            showStopVideo = false;
            String errorString = null;
            // Only decoder initialization failures get a specific message: a failed decoder query,
            // a missing secure decoder or a missing decoder, each naming the MIME type where
            // given, or a named decoder that failed to start. Every other error falls back to the
            // generic video error text.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {

                log.i("PlaybackFragment PlayerEventListener onPlayerError TYPE_RENDERER: ");
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getResources().getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                    }
                }
            }


            if (errorString != null) {
                showToast(errorString);
            } else showToast(getResources().getString(R.string.videoerror));

        }
    }
}
