package org.alvinia.common.utils;

import android.util.Log;

/**
 * The app's log: every line goes to logcat under the caller's tag, or the app's own.
 */
public class Logger {

    private static final String TAG = "Alvinia";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * A passing note, logged at verbose level.
     */
    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
