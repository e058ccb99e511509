/*
 * Forwards info and error messages to android.util.Log, under the caller's tag or the fixed tag;
 * String.valueOf turns a null message into "null", so Log never receives null.
 */
package com.framework.utilityframe.log;

import android.util.Log;

/**
 * Thin wrapper of android.util.Log used across the app.
 */
public class log {
    private static final String TAG = "Braradex";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
