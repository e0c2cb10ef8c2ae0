/*
 * Drives an interstitial adapter through the StatAd states. load moves the ad to loading and calls
 * the subclass's loadAd, and the subclass reports back through notifyLoadSuccess or
 * notifyLoadFailed. show then moves a loaded ad to shown before calling showAd. Once destroy has
 * run, load and show return false and every notify is dropped.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;

import java.util.concurrent.Callable;

/**
 * Base of the interstitial adapters: load, then show once loaded.
 */
public abstract class StatAdBase extends StatAd {
    protected final int appType;
    private final InterstitialAdListener listener;

    public StatAdBase(int appType, InterstitialAdListener listener) {
        this.appType = appType;
        this.listener = listener;
    }

    /**
     * The request parameter is carried into the load reports. False once destroyed.
     */
    public boolean load(String requestParam) {
        if (state == 5) {
            return false;
        }
        // Set before loadAd, so a report made synchronously inside loadAd overwrites loading
        // rather than being overwritten by it.
        state = 1;
        return loadAd(requestParam);
    }

    /**
     * Shows a loaded ad; anything else gives false.
     */
    public boolean show() {
        if (state != 2) {
            return false;
        }
        // Marked shown before showAd runs, so a second show returns false even if showAd itself
        // failed.
        state = 4;
        return showAd();
    }

    protected abstract boolean showAd();

    protected void notifyLoadSuccess(Callable<?> callable) {
        if (loaded(callable) && listener != null) {
            listener.onAdReady();
        }
    }

    protected void notifyLoadFailed(int code, String msg) {
        if (failed() && listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    protected void notifyAdShow() {
        if (state != 5 && listener != null) {
            listener.onAdShow();
        }
    }

    protected void notifyAdClick() {
        if (state != 5 && listener != null) {
            listener.onAdClick();
        }
    }

    protected void notifyAdClose() {
        if (state != 5 && listener != null) {
            listener.onAdClose();
        }
    }
}
