/*
 * Reports the start, end and failures of a native ad's video played through bindMediaView.
 */
package com.ixtavio.mobad.ad.nativead;

public interface MediaListener {

    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int code, String msg);
}
