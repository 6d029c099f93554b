package com.pages.log;

import android.util.Log;

/**
 * Writes the app's messages to the Android log under one tag.
 */
public class Logger {

    static final String TAG = "JazzWifi";

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
