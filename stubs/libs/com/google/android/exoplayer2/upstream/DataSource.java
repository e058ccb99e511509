// Stand-in for ExoPlayer 2.9's DataSource (not the real library).
package com.google.android.exoplayer2.upstream;

/** Where media bytes come from. The stand-in player reads no bytes, so sources are only configured. */
public interface DataSource {

    /** Configures how a media source would load. */
    interface Factory {
    }
}
