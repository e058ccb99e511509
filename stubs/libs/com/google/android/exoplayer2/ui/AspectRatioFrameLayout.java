// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (not the real library).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame that holds the video picture, sized by a resize mode. */
public final class AspectRatioFrameLayout extends FrameLayout {

    /** The width is fixed; the height follows the video's aspect ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    private int resizeMode;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
