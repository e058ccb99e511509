// Stand-in for ExoPlayer 2.9's MimeTypes (not the real library).
package com.google.android.exoplayer2.util;

/** Mime types of subtitle formats. */
public final class MimeTypes {

    private MimeTypes() {
    }

    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String APPLICATION_TTML = "application/ttml+xml";
}
