// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker whose hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * A tracker for one property id. {@link #enableExceptionReporting(boolean) enableExceptionReporting(true)}
 * installs an {@link ExceptionReporter} as the default uncaught-exception handler (wrapping the one
 * there before); false puts the earlier handler back if this tracker's reporter is still installed.
 */
public class Tracker {

    private final String trackingId;
    private final Context context;
    private ExceptionReporter exceptionReporter;
    private boolean autoActivityTracking;

    Tracker(String trackingId, Context context) {
        this.trackingId = trackingId;
        this.context = context;
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (enable) {
            if (exceptionReporter == null || current != exceptionReporter) {
                exceptionReporter = new ExceptionReporter(this, current, context);
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
            }
        } else if (exceptionReporter != null) {
            if (current == exceptionReporter) {
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.getDefaultHandler());
            }
            exceptionReporter = null;
        }
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    @Override
    public String toString() {
        return "Tracker(" + trackingId + ")";
    }
}
