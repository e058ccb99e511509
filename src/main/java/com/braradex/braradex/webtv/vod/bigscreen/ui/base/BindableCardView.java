package com.braradex.braradex.webtv.vod.bigscreen.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

/**
 * A leanback card whose content is the layout a subclass names; the constructor inflates it into
 * the card, so a subclass may look its views up right after super(context). A presenter fills the
 * card with bind(item).
 */
public abstract class BindableCardView<T> extends BaseCardView {

    public BindableCardView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(context).inflate(getLayoutResource(), this);
    }

    protected abstract int getLayoutResource();

    protected abstract void bind(T item);
}
