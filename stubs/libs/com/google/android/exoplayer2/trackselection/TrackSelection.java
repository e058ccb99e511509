// Stand-in for ExoPlayer 2.9's TrackSelection (not the real library).
package com.google.android.exoplayer2.trackselection;

/** A choice of tracks within a track group. */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {
    }
}
