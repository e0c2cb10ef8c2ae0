// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();

    void onAdShow(String s);

    void onAdDismissed();

    void onAdClick();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);
}
