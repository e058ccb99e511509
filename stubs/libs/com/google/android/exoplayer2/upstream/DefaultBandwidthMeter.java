// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (not the real library).
package com.google.android.exoplayer2.upstream;

/** Estimates bandwidth from transfers; the stand-in transfers nothing, so there is no estimate. */
public final class DefaultBandwidthMeter {

    /** The estimate in bits per second; always -1 (no estimate). */
    public long getBitrateEstimate() {
        return -1;
    }
}
