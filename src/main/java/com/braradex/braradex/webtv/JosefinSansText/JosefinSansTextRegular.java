/*
 * A TextView that sets its typeface to the Josefin Sans regular font from the app's assets in each
 * of its three constructors, whether it is built in code or inflated from XML.
 */
package com.braradex.braradex.webtv.JosefinSansText;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Josefin Sans regular face (assets/fonts/JosefinSans-Regular.ttf).
 */
public class JosefinSansTextRegular extends TextView {

    public JosefinSansTextRegular(Context context) {
        super(context);
        init();
    }

    public JosefinSansTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JosefinSansTextRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each view reads the font from assets itself, and nothing here caches the Typeface between
     * views.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Regular.ttf"));
    }
}
