package com.ixtavio.mobad.ad.nativead;

import java.util.List;

public interface NativeAdListener {

    /**
     * The list may be null or empty when the network answered without ads.
     */
    void onAdSuccess(List<NativeAdData> list);

    /**
     * Called instead of onAdSuccess when the request fails.
     */
    void onAdFailed(int code, String msg);
}
