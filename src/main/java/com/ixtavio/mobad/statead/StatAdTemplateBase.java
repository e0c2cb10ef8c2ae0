/*
 * Base for template adapters. notifyLoadSuccess and notifyLoadFailed move the state to loaded or
 * failed and report the list or error. The render, show, click and close reports only check that
 * the ad is not destroyed and leave the state unchanged.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.nativead.ExpressAdData;
import com.ixtavio.mobad.ad.nativead.ExpressAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressRenderError;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the template adapters; each event carries the ad it is about.
 */
public abstract class StatAdTemplateBase extends StatAd {
    private final ExpressAdListener listener;

    public StatAdTemplateBase(ExpressAdListener listener) {
        this.listener = listener;
    }

    protected void notifyLoadSuccess(Callable<?> callable, List<ExpressAdData> list) {
        if (loaded(callable) && listener != null) {
            listener.onAdSuccess(list);
        }
    }

    protected void notifyLoadFailed(int code, String msg) {
        if (failed() && listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    /**
     * The per-item reports need no earlier load report. They are dropped only once the state is
     * destroyed, so a render reported after a failed load still reaches the listener.
     */
    protected void notifyRenderSuccess(ExpressAdData data) {
        if (state != 5 && listener != null) {
            listener.onRenderSuccess(data);
        }
    }

    protected void notifyRenderFail(ExpressRenderError error, ExpressAdData data) {
        if (state != 5 && listener != null) {
            listener.onRenderFail(error, data);
        }
    }

    protected void notifyAdShow(ExpressAdData data) {
        if (state != 5 && listener != null) {
            listener.onAdShow(data);
        }
    }

    protected void notifyAdClick(ExpressAdData data) {
        if (state != 5 && listener != null) {
            listener.onAdClick(data);
        }
    }

    protected void notifyAdClose(ExpressAdData data) {
        if (state != 5 && listener != null) {
            listener.onAdClose(data);
        }
    }
}
