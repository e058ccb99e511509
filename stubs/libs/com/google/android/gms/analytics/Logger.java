// Stand-in for Google Analytics (com.google.android.gms.analytics): the analytics logger.
package com.google.android.gms.analytics;

/** Keeps a log level; there is nothing to log. */
public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
