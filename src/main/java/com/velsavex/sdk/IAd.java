/*
 * Declares what a host calls on an ad plug-in: a single init that hands over a Context and four
 * listener objects, hooks forwarded from Application and Activity callbacks, and the calls a game
 * makes for login, sharing, banners by location, interstitials, video, privacy and exit.
 */
package com.velsavex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/** An ad plug-in as the game host loads it: lifecycle forwarding and the calls a game makes. */
public interface IAd {
    /**
     * Of the four listener types only IAdListeners declares methods, so adListeners is the only
     * one that can carry results back.
     */
    void init(Context context, IPayListeners payListeners, IAdListeners adListeners,
              IShareListeners shareListeners, ILoginListeners loginListeners);

    void doApplication(Context context);

    void doAttachBaseContext(Context base);

    void doOnConfigurationChanged(Configuration configuration);

    void doOnLowMemory();

    void doOnTrimMemory();

    void doNewIntent(Intent intent);

    void hideFloatIcon();

    void showFloatIcon(int x, int y);

    void doStart();

    void doResume();

    void doPause();

    void doStop();

    void doDestroy();

    void doOnTerminate();

    void doRestart();

    void login();

    void loginOut();

    void share();

    void showVideo();

    void showBanner(String location);

    void hideBanner(String location);

    void showInterstitial();

    void showNativeMoreGame();

    void gotoYSIntent();

    void gotoMiniGameIntent();

    void showPrivacyAgreement();

    void gameExit();

    void initNativeInterstitial();

    void initNativeBanner();
}
