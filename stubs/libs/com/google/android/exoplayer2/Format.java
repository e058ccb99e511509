// Stand-in for ExoPlayer 2.9's Format (not the real library).
package com.google.android.exoplayer2;

/** Describes one media track. */
public final class Format {

    /** A field value that is not set or not known. */
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;
    /** Video width and height in pixels, {@link #NO_VALUE} for non-video tracks. */
    public final int width;
    public final int height;

    private Format(String id, String sampleMimeType, int selectionFlags, String language, int width, int height) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.width = width;
        this.height = height;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, selectionFlags, language, NO_VALUE, NO_VALUE);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + language + ", " + width + "x" + height + ")";
    }
}
