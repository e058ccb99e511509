// Stand-in for ExoPlayer 2.9's TrackGroup (not the real library).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Tracks that carry the same content in different formats. */
public final class TrackGroup {

    /** The number of tracks in the group. */
    public final int length;

    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats.clone();
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
