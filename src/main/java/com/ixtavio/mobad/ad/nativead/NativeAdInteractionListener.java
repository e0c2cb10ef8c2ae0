/*
 * Display, click and error events of a native ad, set through setAdInteractionListener.
 */
package com.ixtavio.mobad.ad.nativead;

public interface NativeAdInteractionListener {

    void onAdShow();

    void onAdClick();

    void onAdError(int code, String msg);
}
