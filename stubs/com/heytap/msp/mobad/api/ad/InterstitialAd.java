// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

import org.json.JSONObject;

/** loadAd reports ready or a failure; showAd shows a loaded ad in a dialog until Close. */
public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            if (p.optBoolean("fill")) {
                loaded = true;
                listener.onAdReady();
            } else {
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
                listener.onAdFailed(p.optString("msg"));
            }
        });
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        dialog = MobAdStub.dialog(activity, MobAdStub.view(activity, "AD " + posId, 0xFF6A1B9A, "Close",
                v -> listener.onAdClick(), v -> {
                    dialog.dismiss();
                    listener.onAdClose();
                }));
        MobAdStub.post(0, listener::onAdShow);
    }
}
