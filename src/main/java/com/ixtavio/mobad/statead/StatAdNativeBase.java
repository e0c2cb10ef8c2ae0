/*
 * Base for native adapters. Its only state changes come from notifyLoadSuccess and
 * notifyLoadFailed, which mark the ad loaded or failed and pass the list or error to the listener.
 * After destroy, both stay silent.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the native adapters; the host lays out the loaded items itself.
 */
public abstract class StatAdNativeBase extends StatAd {
    private final NativeAdListener listener;

    public StatAdNativeBase(NativeAdListener listener) {
        this.listener = listener;
    }

    protected void notifyLoadSuccess(Callable<?> callable, List<NativeAdData> list) {
        if (loaded(callable) && listener != null) {
            listener.onAdSuccess(list);
        }
    }

    protected void notifyLoadFailed(int code, String msg) {
        if (failed() && listener != null) {
            listener.onAdFailed(code, msg);
        }
    }
}
