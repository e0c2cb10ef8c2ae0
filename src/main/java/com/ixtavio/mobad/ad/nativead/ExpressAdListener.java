package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * Each event carries the ad it is about, or null when that ad is no longer known.
 */
public interface ExpressAdListener {

    void onAdSuccess(List<ExpressAdData> list);

    void onAdFailed(int code, String msg);

    void onRenderSuccess(ExpressAdData data);

    /**
     * error holds the code and message; data may be null here too.
     */
    void onRenderFail(ExpressRenderError error, ExpressAdData data);

    void onAdShow(ExpressAdData data);

    void onAdClick(ExpressAdData data);

    void onAdClose(ExpressAdData data);
}
