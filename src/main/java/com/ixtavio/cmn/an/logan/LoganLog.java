/*
 * Each method hands its tag and message unchanged to the android.util.Log call of the same level;
 * only error takes a throwable, whose stack trace Log.e prints with the message.
 */
package com.ixtavio.cmn.an.logan;

import android.util.Log;

/**
 * Static log facade of the ad library over android.util.Log.
 */
public final class LoganLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
