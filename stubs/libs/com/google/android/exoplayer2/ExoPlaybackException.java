// Stand-in for ExoPlayer 2.9's ExoPlaybackException (not the real library).
package com.google.android.exoplayer2;

/** A playback failure, reported through {@link Player.EventListener#onPlayerError}. */
public final class ExoPlaybackException extends Exception {

    /** The failure came from a renderer; {@link #getRendererException()} gives the cause. */
    public static final int TYPE_RENDERER = 1;

    /** The kind of failure, e.g. {@link #TYPE_RENDERER}. */
    public final int type;

    ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    /** The renderer's exception; only valid for {@link #TYPE_RENDERER}. */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException("Not a renderer error");
        }
        return (Exception) getCause();
    }
}
