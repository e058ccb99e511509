// Stand-in for Google Analytics (com.google.android.gms.analytics): the uncaught-exception handler that reports crashes.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Describes an uncaught exception with its parser, logs the description (there is no analytics
 * service to send it to), then hands the exception to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.defaultHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.exceptionParser = parser;
    }

    Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String threadName = thread == null ? null : thread.getName();
            ExceptionParser parser = exceptionParser;
            String description = parser != null
                    ? parser.getDescription(threadName, throwable)
                    : throwable.getClass().getSimpleName() + " (@" + threadName + ")";
            Log.w(TAG, "crash not reported (no analytics service): " + description);
        } catch (RuntimeException ignored) {
            // A failing parser must not hide the original crash.
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
