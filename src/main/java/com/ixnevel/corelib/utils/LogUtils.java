/*
 * Writes warnings and errors to logcat under one tag; String.valueOf turns a null message into the
 * text null.
 */
package com.ixnevel.corelib.utils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "XSLog";

    private LogUtils() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
