// Stand-in for Google Analytics (com.google.android.gms.analytics): turns an uncaught exception into a report text.
package com.google.android.gms.analytics;

/** Describes an uncaught exception for a crash report. */
public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
