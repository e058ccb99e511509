// Stand-in for ExoPlayer 2.9's MediaCodecUtil (not the real library).
package com.google.android.exoplayer2.mediacodec;

/** Looks up decoders; the stand-in only carries its query error. */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be queried. */
    public static class DecoderQueryException extends Exception {

        DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
