package com.velsavex.jni;

import android.content.Context;

import com.velsavex.configs.SdkConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;

/** Loads the config asset into JNIHelper. */
public class AdParamUtil {
    private static final String CONFIG_ASSET = "velsavex_config.json";

    /** Loads the config once per application; later calls with the same application do nothing. */
    public static void initAdConfig(Context context) {
        Context app = context.getApplicationContext();
        // Compares by identity: the same application returns early, and a different one reloads.
        if (JNIHelper.appContext == app) {
            return;
        }
        try (InputStream in = app.getAssets().open(CONFIG_ASSET)) {
            // The \A delimiter reads the whole asset as one token. An empty asset throws and fails
            // the load.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // getJSONObject throws on a missing "sdk" section, which fails the whole load.
            JSONObject sdk = config.getJSONObject("sdk");
            SdkConfig sdkConfig = new SdkConfig();
            sdkConfig.adName = sdk.optString("adName", sdkConfig.adName);
            sdkConfig.screenOrientation = sdk.optString("screenOrientation", sdkConfig.screenOrientation);
            JNIHelper.config = config;
            JNIHelper.sdkConfig = sdkConfig;
            // Cached channel configs are dropped so that getAdConfig rebuilds them from the new
            // config.
            JNIHelper.adConfigs = new HashMap<>();
            // Set last, so a load that fails before this leaves appContext unchanged and the next
            // call tries again.
            JNIHelper.appContext = app;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + CONFIG_ASSET, e);
        }
    }

    /** The "param" section of the config; empty when there is none. */
    public static JSONObject getConfigParam(Context context) {
        // Before initAdConfig this reads the empty default config and so returns an empty object.
        JSONObject param = JNIHelper.config.optJSONObject("param");
        return param == null ? new JSONObject() : param;
    }
}
