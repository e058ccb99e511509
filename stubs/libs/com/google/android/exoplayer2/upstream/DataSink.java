// Stand-in for ExoPlayer 2.9's DataSink (not the real library).
package com.google.android.exoplayer2.upstream;

/** Where loaded bytes are written (e.g. into a cache). */
public interface DataSink {

    /** Configures writing. */
    interface Factory {
    }
}
