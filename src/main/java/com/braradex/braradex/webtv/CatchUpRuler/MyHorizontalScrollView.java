/*
 * Forwards each new scroll position to at most one listener and raises the shared ScrollByTouch
 * flag when a finger drags the view. That lets RuleView tell user drags from scrolls made in code.
 * This view only ever sets the flag; RuleView's playMarkedTime clears it after the scroll settles.
 */
package com.braradex.braradex.webtv.CatchUpRuler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

/**
 * The scroll view of the catch-up ruler. It reports every scroll change to its listener and marks
 * drags by finger in ScrollByTouch.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only one listener is kept, and setting another replaces it. While it is null, scroll changes
     * go unreported.
     */
    private OnScrollListener onScrollListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the view's own scroll handling is done before the listener
        // sees l, the new scroll x.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE raises the flag, so a plain tap (down then up) leaves it as it was.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            ScrollByTouch.scrollByTouch = true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(AbsListView absListView, int scrollState);
    }
}
