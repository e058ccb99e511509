package com.braradex.braradex.webtv.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the payment rows.
 */
public class MagoTextView extends AppCompatTextView {

    public MagoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
