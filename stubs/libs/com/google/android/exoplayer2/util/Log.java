// Stand-in for ExoPlayer 2.9's Log (not the real library).
package com.google.android.exoplayer2.util;

/** Logging; passes through to android.util.Log. */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
