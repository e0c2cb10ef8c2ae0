/*
 * Stores the plug-in's long and string values in one private preferences file reached through
 * JNIHelper.appContext, so AdParamUtil.initAdConfig must have set that context first.
 */
package com.velsavex.Local;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavex.jni.JNIHelper;

/** The plug-in's persistent state, kept in SharedPreferences. */
public class LocalTools {
    static SharedPreferences prefs() {
        return JNIHelper.appContext.getSharedPreferences("velsavex_local", Context.MODE_PRIVATE);
    }

    public static void setLocalDataLong(String key, long value) {
        // apply updates the in-memory copy at once and writes to disk in the background.
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLocalDataLong(String key) {
        // A key that was never stored reads as 0.
        return prefs().getLong(key, 0);
    }

    public static String getLocalDataStr(String key) {
        return prefs().getString(key, "");
    }

    public static void setLocalDataStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
