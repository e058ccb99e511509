// Stand-in for ExoPlayer 2.9's MediaCodecRenderer (not the real library).
package com.google.android.exoplayer2.mediacodec;

/** A renderer that decodes through MediaCodec; the stand-in only carries its decoder error. */
public abstract class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /** A decoder could not be found or set up. */
    public static class DecoderInitializationException extends Exception {

        /** The mime type that was to be decoded. */
        public final String mimeType;
        /** Whether a secure decoder was needed. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed, or null when none was found. */
        public final String decoderName;

        DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
