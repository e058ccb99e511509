package com.braradex.braradex.webtv.exoplayer_activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.visualon.LiveTvPlayerSuperclass;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Timer;

/**
 * The live-TV player: LiveTvPlayerSuperclass with an ExoPlayer. It plays the playing channel when
 * it opens and on every channel change, and the catch-up stream the ruler asks for. The statics and
 * inner classes are what CatchUpRuler calls to return to the live stream.
 */
public class ExoPlayerActivity extends LiveTvPlayerSuperclass {

    /** Runs the 5-minute catch-up play-time log; the ruler cancels and replaces it on going live. */
    public static Timer playTimeLogTimer = new Timer();
    /** True while a catch-up stream plays. */
    public static boolean catchUpPlaying = false;
    /** The overlay in use; the ruler sets "OSD" when it closes itself at live. */
    public static String openedView = "";

    private SimpleExoPlayer player;
    private PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playChannel(getCurrentPlayingChannel());
    }

    /** Puts the player view under the overlays of livetv_super. */
    @Override
    protected void setDynamicLayout() {
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));
        playerView = new PlayerView(this);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        root.addView(playerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void changeChannel(TVChannelObject channel) {
        super.changeChannel(channel);
        playChannel(channel);
    }

    private void playChannel(TVChannelObject channel) {
        catchUpPlaying = false;
        prepareStream(channel);
        play();
    }

    /** Plays the catch-up stream and logs its play time every 5 minutes until live is back. */
    @Override
    protected void changeStreamForCatchup(TVChannelObject catchUpStream) {
        // The catch-up answer has no encryption flag.
        if (catchUpStream.encryption == null) {
            catchUpStream.encryption = "";
        }
        prepareStream(catchUpStream);
        play();
        catchUpPlaying = true;
        playTimeLogTimer.cancel();
        playTimeLogTimer = new Timer();
        catch_up_osd.setPlayTimeTicks(0);
        catch_up_osd.startLogCatchupTimer("exoplayer");
        playTimeLogTimer.schedule(catch_up_osd.new PlayTimeLog(), 1000 * 60 * 5, 1000 * 60 * 5);
    }

    /** Plays stream, the url prepareStream made. */
    private void play() {
        Uri uri = Uri.parse(stream);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        MediaSource mediaSource;
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playTimeLogTimer.cancel();
        playTimeLogTimer = new Timer();
        player.release();
    }

    /** A channel to play and where the request came from ("Catchup" for the ruler's return to live). */
    public class CustomVideoViewChangeChannel {
        TVChannelObject channel;
        String source;
        Boolean show_prompt_dialog;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String source, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.source = source;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

    /** Plays the given channel on the UI thread. */
    public class PlayChannel extends AsyncTask<Void, Void, Void> {
        private final CustomVideoViewChangeChannel[] changes;

        public PlayChannel(CustomVideoViewChangeChannel... changes) {
            this.changes = changes;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isFinishing()) {
                changeChannel(changes[0].channel);
            }
        }
    }
}
