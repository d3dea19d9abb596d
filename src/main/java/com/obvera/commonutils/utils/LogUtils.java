package com.obvera.commonutils.utils;

import android.util.Log;

/**
 * Log wrapper used across the app.
 */
public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
