package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.an.logan.LoganLog;

import java.util.concurrent.Callable;

/**
 * State shared by the ad bases: 0 new, 1 loading, 2 loaded, 3 failed, 4 shown, 5 destroyed.
 * Once destroyed, no event reaches the listener.
 */
abstract class StatAd {
    /**
     * volatile so that a destroy made on one thread is seen by callbacks running on another.
     */
    protected volatile int state;

    public int getState() {
        return state;
    }

    public void destroy() {
        state = 5;
    }

    protected abstract boolean loadAd(String requestParam);

    public abstract int getAdType();

    /**
     * Runs the adapter's callable first, then marks the ad loaded. False once destroyed.
     */
    final boolean loaded(Callable<?> callable) {
        if (state == 5) {
            return false;
        }
        try {
            // A throwing callable is only logged, and the ad still counts as loaded.
            callable.call();
        } catch (Exception e) {
            LoganLog.error("StatAd", "load callable", e);
        }
        state = 2;
        return true;
    }

    /**
     * False after destroy tells the caller not to notify.
     */
    final boolean failed() {
        if (state == 5) {
            return false;
        }
        state = 3;
        return true;
    }
}
