/*
 * Callbacks for one interstitial ad through load, display, click and close.
 */
package com.ixtavio.mobad.ad.interstitial;

public interface InterstitialAdListener {

    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
