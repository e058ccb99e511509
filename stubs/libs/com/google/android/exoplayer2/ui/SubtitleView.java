// Stand-in for ExoPlayer 2.9's SubtitleView (not the real library).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

/** Where subtitles are drawn; the stand-in decodes no subtitles, so it keeps only its style. */
public final class SubtitleView extends View {

    private CaptionStyleCompat style;
    private float fractionalTextSize;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
    }

    /** Text height as a fraction of the view height. */
    public void setFractionalTextSize(float fractionOfHeight) {
        this.fractionalTextSize = fractionOfHeight;
    }
}
