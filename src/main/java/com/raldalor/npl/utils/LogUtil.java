/*
 * Forwards debug, info and error lines unchanged to android.util.Log, keeping the caller's tag and
 * message.
 */
package com.raldalor.npl.utils;

import android.util.Log;

/**
 * The app's log lines.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
