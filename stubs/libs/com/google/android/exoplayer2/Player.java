// Stand-in for ExoPlayer 2.9's Player (not the real library).
package com.google.android.exoplayer2;

/** The player operations and events the app, the leanback adapter and the PlayerView use. */
public interface Player {

    /** No media is prepared (initial state, and after stop or release). */
    int STATE_IDLE = 1;
    /** Media is prepared but not yet playable. */
    int STATE_BUFFERING = 2;
    /** Media is prepared and plays while playWhenReady is true. */
    int STATE_READY = 3;
    /** Playback reached the end of the media. */
    int STATE_ENDED = 4;

    /** The position changed because of a seekTo call. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /** Receives player events on the thread that changes the player. All methods default to doing nothing. */
    interface EventListener {

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    /** An EventListener whose methods all do nothing, for subclasses that override some of them. */
    abstract class DefaultEventListener implements EventListener {
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** One of the STATE_* constants. */
    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    /** The media duration in milliseconds, or {@link C#TIME_UNSET} when it is not known. */
    long getDuration();

    void stop();

    void release();
}
