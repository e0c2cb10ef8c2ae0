// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

import org.json.JSONObject;

/** loadAd prepares one ad (a second load while loading is ignored); showAd plays it once. */
public class InterstitialVideoAd {
    private final Activity activity;
    private final String posId;
    private final IInterstitialVideoAdListener listener;
    private boolean loading;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        if (loading) {
            return;
        }
        loading = true;
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            loading = false;
            loaded = p.optBoolean("fill");
            if (loaded) {
                listener.onAdReady();
            } else {
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
                listener.onAdFailed(p.optString("msg"));
            }
        });
    }

    public void showAd() {
        if (!loaded) {
            MobAdStub.post(0, () -> {
                listener.onAdFailed(10002, "no ad loaded");
                listener.onAdFailed("no ad loaded");
            });
            return;
        }
        loaded = false;
        Dialog d = MobAdStub.dialog(activity, MobAdStub.view(activity, "VIDEO AD " + posId, 0xFF37474F, "Close",
                v -> listener.onAdClick(), v -> {
                    dialog.dismiss();
                    listener.onAdClose();
                }));
        dialog = d;
        MobAdStub.post(0, listener::onAdShow);
        MobAdStub.post(MobAdStub.position(posId).optLong("play_ms", 3000), () -> {
            if (d.isShowing()) listener.onVideoPlayComplete();
        });
    }
}
