package com.braradex.braradex.webtv.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.util.Constants;

/**
 * The player's overlay for a live-TV push message (the BROADCAST_LIVE_TV_FCM_NOTIFICATION
 * broadcast): it shows the message's title and body over the video for the message's duration
 * in seconds, then hides itself.
 */
public class PushNotificationLayout extends FrameLayout {

    /** Seconds the message stays when it names no duration. */
    private static final int DEFAULT_DURATION = 10;

    private final Runnable hide = () -> {
        setVisibility(View.GONE);
        removeAllViews();
    };

    public PushNotificationLayout(Context context) {
        super(context);
    }

    public PushNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushNotificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Activity activity, Bundle extras) {
        Bundle message = extras != null ? extras : new Bundle();
        View view = LayoutInflater.from(activity).inflate(R.layout.push_notification_layout, this, true);
        ((TextView) view.findViewById(R.id.push_notification_title)).setText(message.getString(Constants.Notification.TITLE, ""));
        ((TextView) view.findViewById(R.id.push_notification_body)).setText(message.getString(Constants.Notification.BODY, ""));

        int duration = DEFAULT_DURATION;
        try {
            duration = Integer.parseInt(message.getString(Constants.Notification.DURATION, "").trim());
        } catch (NumberFormatException e) {
            // no duration given: the default applies
        }
        removeCallbacks(hide);
        postDelayed(hide, duration * 1000L);
    }
}
