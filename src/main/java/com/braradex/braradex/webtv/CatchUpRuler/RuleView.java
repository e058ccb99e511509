package com.braradex.braradex.webtv.CatchUpRuler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.web.CatchUpStartTimeEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * The time scale of the catch-up ruler, drawn in the scroll content of CatchUpRuler. A day is
 * maxValue gaps, unit gaps to the hour (a gap is six minutes). Midnight lies at the ruler's startX,
 * which is under the centre marker at scroll x 0, so scroll x (hours * unit * gap) puts that time
 * under the marker and maxValue * gap is 24:00. Times handed to setScaleScrollByTime and returned
 * by getCurrerntTimeInFloat run one ahead of the clock hour: 14:30 is 15.5.
 * <p>
 * Every scroll tells the listener the hour and minute under the marker (hour 24 at the end). When a
 * scroll made by the user (a drag, an arrow step or a programme click) settles, the moment under
 * the marker is posted as a CatchUpStartTimeEvent for the player to play.
 */
public class RuleView extends View {

    public static MyHorizontalScrollView horizontalScrollView;
    public static int unit = 10;
    public static float gap;
    /** Visible width of the ruler. */
    public static int width;
    public static int maxValue = 240;
    /** An arrow step moved the scale. */
    private static boolean stepped = false;

    private OnChangedListener onChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private final Runnable settled = this::playMarkedTime;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Utils.dip2px(context, 20);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(Utils.dip2px(context, 12));
    }

    /** Now, in ruler time: the clock hour plus one and the minutes as a fraction. */
    public static float getCurrerntTimeInFloat() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f + 1;
    }

    /** Scrolls so that the given ruler time (clock hours plus one) is under the marker. */
    public static void setScaleScrollByTime(float time) {
        horizontalScrollView.scrollTo((int) ((time - 1) * gap * unit), 0);
    }

    /** Moves the marker by step minutes (negative: back). */
    public static void setScaleScroll(int step) {
        stepped = true;
        int minutes = Math.round(horizontalScrollView.getScrollX() * 60f / (gap * unit)) + step;
        horizontalScrollView.scrollTo(Math.round(minutes * gap * unit / 60f), 0);
    }

    public void setHorizontalScrollView(MyHorizontalScrollView scrollView) {
        horizontalScrollView = scrollView;
    }

    public void onChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /** The wall clock, "HH:mm:ss". */
    public String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public void setScrollerChanged(int l, int t, int oldl, int oldt) {
        width = horizontalScrollView.getWidth();
        int minutes = Math.round(l * 60f / (gap * unit));
        if (onChangedListener != null) {
            onChangedListener.onChanged(minutes / 60, minutes % 60);
        }
        CatchUpRuler ruler = getRuler();
        if (ScrollByTouch.scrollByTouch || stepped || (ruler != null && ruler.clicked)) {
            handler.removeCallbacks(settled);
            handler.postDelayed(settled, 500);
        }
    }

    private void playMarkedTime() {
        CatchUpRuler ruler = getRuler();
        ScrollByTouch.scrollByTouch = false;
        stepped = false;
        ruler.clicked = false;
        EventBus.getDefault().post(new CatchUpStartTimeEvent(CatchUpRuler.getSeconds(ruler.dayNumber, ruler.timeLabel.getText().toString())));
        ruler.catchupStartX = horizontalScrollView.getScrollX() + (int) ruler.startX;
    }

    private CatchUpRuler getRuler() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof CatchUpRuler)) {
            parent = parent.getParent();
        }
        return (CatchUpRuler) parent;
    }

    private float startX() {
        CatchUpRuler ruler = getRuler();
        return ruler == null ? 0 : ruler.startX;
    }

    /** Wide enough to scroll from 00:00 to 24:00 under the marker. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (maxValue * gap + 2 * startX()), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x0 = startX();
        int height = getHeight();
        for (int i = 0; i <= maxValue; i++) {
            float x = x0 + i * gap;
            boolean hour = i % unit == 0;
            canvas.drawLine(x, height, x, height - (hour ? height / 2f : height / 4f), paint);
            if (hour) {
                canvas.drawText(String.format(Locale.US, "%02d:00", i / unit % 24), x + 4, paint.getTextSize(), paint);
            }
        }
    }

    public interface OnChangedListener {
        void onChanged(int hour, int minute);
    }
}
