// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (not the real library).
package com.google.android.exoplayer2.trackselection;

/** A selection that adapts to the bandwidth. */
public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    /** Makes adaptive selections. */
    public static final class Factory implements TrackSelection.Factory {
    }
}
