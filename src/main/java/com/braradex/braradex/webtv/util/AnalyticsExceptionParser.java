package com.braradex.braradex.webtv.util;

import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the analytics report: the thread and the whole stack trace.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String thread, Throwable throwable) {
        return "Thread: " + thread + ", Exception: " + Log.getStackTraceString(throwable);
    }
}
