// Stand-in for ExoPlayer 2.9's CaptionStyleCompat (not the real library).
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

/** How subtitles are drawn. */
public final class CaptionStyleCompat {

    /** Text is outlined in the edge colour. */
    public static final int EDGE_TYPE_OUTLINE = 1;

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
            int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
