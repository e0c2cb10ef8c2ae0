/*
 * AdParamUtil.initAdConfig fills config, sdkConfig, adConfigs and appContext, and the other
 * methods read them. Until then config is an empty object, so lookups give their defaults, while
 * methods that use appContext need it set. The local getters all read the "local" section through
 * local().
 */
package com.velsavex.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdConfig;
import com.velsavex.configs.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plug-in's view of the host: the loaded config (set by AdParamUtil.initAdConfig), the
 * application Context, and small UI helpers.
 */
public class JNIHelper {
    public static Context appContext;
    /** The whole config asset: "sdk", "ads", "param" and "local". */
    public static JSONObject config = new JSONObject();
    static SdkConfig sdkConfig = new SdkConfig();
    /**
     * Per-channel cache filled by getAdConfig. AdParamUtil.initAdConfig replaces it with an empty
     * map, so entries built before the config loaded are not reused.
     */
    static Map<String, AdConfig> adConfigs = new HashMap<>();

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /** One shared instance per channel name, so a change made by one caller is seen by all. */
    public static AdConfig getAdConfig(String name) {
        AdConfig c = adConfigs.get(name);
        if (c == null) {
            JSONObject o = config.optJSONObject("ads");
            // A channel missing from "ads" gets an empty object, so its app_id, appSecret and
            // mainClass come out null.
            o = o == null || o.optJSONObject(name) == null ? new JSONObject() : o.optJSONObject(name);
            c = new AdConfig();
            c.app_id = o.optString("app_id", null);
            c.appSecret = o.optString("appSecret", null);
            // The splash ids live under "local"; a channel may name its own.
            c.splash_pos_id = o.has("splash_pos_id") ? o.optString("splash_pos_id") : String.valueOf(getLocalConfigJSONArray("splash_pos_id"));
            c.mainClass = o.optString("mainClass", null);
            adConfigs.put(name, c);
        }
        return c;
    }

    static JSONObject local() {
        // A missing "local" section becomes an empty object, so each getter below falls back to
        // its default instead of failing.
        JSONObject local = config.optJSONObject("local");
        return local == null ? new JSONObject() : local;
    }

    public static boolean getLocalConfigBool(String key) {
        // False when the key is missing or holds neither a boolean nor a "true"/"false" string.
        return local().optBoolean(key);
    }

    public static int getLocalConfigInt(String key) {
        // Unlike the other getters, a missing or non-numeric value throws, here as
        // IllegalArgumentException. A double is truncated, so 2.7 gives 2.
        try {
            return local().getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getLocalConfigStr(String key) {
        return local().optString(key, null);
    }

    public static JSONArray getLocalConfigJSONArray(String key) {
        return local().optJSONArray(key);
    }

    public static boolean isLocalConfigKey(String key) {
        return local().has(key);
    }

    public static boolean localConfigIsNull(String key) {
        // True both for a missing key and for one holding JSON null, whereas isLocalConfigKey is
        // true for any present key.
        return local().isNull(key);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the system's network settings so that the player can turn the network on. */
    public static void setNetworkMethod() {
        try {
            // NEW_TASK is needed because this starts from the application context, not an
            // activity. A failure to start only prints its stack trace.
            appContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final String msg) {
        // Posted to the main looper, so callers on any thread can show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void hideNavbar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /** Records an analytics event; its value is map.get("event"). */
    public static void doOnEventObject(String key, Map<String, Object> map) {
        // Only logs under the configured tag; other map entries are not used.
        LogUtil.debug(sdkConfig.adName, "event " + key + ": " + map.get("event"));
    }

    /** Opens the game's main activity and closes the current one, once. */
    public static void curActivityToActivity(Activity activity, String mainClass) {
        // A finishing activity is skipped, so a repeated call during the same exit does not start
        // the main activity twice.
        if (activity.isFinishing()) {
            return;
        }
        try {
            activity.startActivity(new Intent(activity, Class.forName(mainClass)));
            activity.finish();
        } catch (ClassNotFoundException e) {
            // An unknown class name leaves the current activity open.
            e.printStackTrace();
        }
    }
}
