package com.velsavex.game;

import android.app.Application;
import android.content.Context;

import com.velsavex.ad.oppo.OppoAd;
import com.velsavex.jni.AdParamUtil;

/** The game's Application: it holds the one ad plug-in and starts it. */
public class GameApp extends Application {
    public final OppoAd ad = new OppoAd();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The plug-in sees the base context before onCreate, so before the config is loaded.
        ad.doAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is loaded before doApplication runs.
        AdParamUtil.initAdConfig(this);
        ad.doApplication(this);
    }
}
