// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not the real library).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes nothing. {@link #prepare} takes it to {@link #STATE_READY}; while
 * playWhenReady is true and it is ready, the position advances with
 * {@link SystemClock#elapsedRealtime()} (so it follows Robolectric's clock). The duration is never
 * known. Listeners are called synchronously, on the thread that changes the player, in the order
 * the changes happen. {@link #getMediaUri()} tells which media is loaded.
 */
public class SimpleExoPlayer implements Player {

    /** Renderer index to track type: video, audio, text. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private interface Notification {
        void deliver(EventListener listener);
    }

    private final TrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Runnable> pendingNotifications = new ArrayDeque<>();
    private boolean notifying;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Position at clockAnchorMs; the position advances from it while playing. */
    private long positionAnchorMs;
    private long clockAnchorMs;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Loads the media of the source (from position 0) and becomes ready. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionAnchorMs = 0;
        clockAnchorMs = SystemClock.elapsedRealtime();
        if (trackSelector != null) {
            trackSelector.onMediaPrepared(mediaSource);
        }
        playbackState = STATE_READY;
        notifyStateChanged();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        positionAnchorMs = Math.max(0, positionMs);
        clockAnchorMs = SystemClock.elapsedRealtime();
        notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return positionAnchorMs + (SystemClock.elapsedRealtime() - clockAnchorMs);
        }
        return positionAnchorMs;
    }

    /** Always {@link C#TIME_UNSET}: the stand-in does not read the media. */
    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    /** Unloads the media and goes to {@link #STATE_IDLE}; the position is kept. */
    @Override
    public void stop() {
        freezePosition();
        unload();
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            notifyStateChanged();
        }
    }

    /** Like stop, but without telling the listeners, which are all dropped. */
    @Override
    public void release() {
        freezePosition();
        unload();
        playbackState = STATE_IDLE;
        listeners.clear();
        pendingNotifications.clear();
    }

    /** The track type (C.TRACK_TYPE_*) of the renderer at the index: 0 video, 1 audio, 2 text. */
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /** The format of the video being played; always null, as nothing is decoded. */
    public Format getVideoFormat() {
        return null;
    }

    /**
     * Stand-in addition: the Uri of the loaded media (for a MergingMediaSource, its first source,
     * the main stream), or null when nothing is loaded.
     */
    public Uri getMediaUri() {
        return mediaSource == null ? null : mediaSource.getUri();
    }

    private void unload() {
        mediaSource = null;
        if (trackSelector != null) {
            trackSelector.onMediaReleased();
        }
    }

    private void freezePosition() {
        positionAnchorMs = getCurrentPosition();
        clockAnchorMs = SystemClock.elapsedRealtime();
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }

    /**
     * Queues the event for every current listener. A change made from inside a listener is
     * delivered after the event being delivered, so every listener sees the changes in order.
     */
    private void notifyListeners(Notification notification) {
        final Object[] targets = listeners.toArray();
        pendingNotifications.add(() -> {
            for (Object target : targets) {
                if (listeners.contains(target)) {
                    notification.deliver((EventListener) target);
                }
            }
        });
        if (notifying) {
            return;
        }
        notifying = true;
        try {
            Runnable next;
            while ((next = pendingNotifications.poll()) != null) {
                next.run();
            }
        } finally {
            notifying = false;
        }
    }
}
