// Stand-in for ExoPlayer 2.9's TrackGroupArray (not the real library).
package com.google.android.exoplayer2.source;

/** The track groups offered to one renderer. */
public final class TrackGroupArray {

    /** The number of groups. */
    public final int length;

    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups.clone();
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
