// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

import org.json.JSONObject;

/** Its view exists from the start and shows once an ad fills; its close mark hides it. */
public class BannerAd {
    private final String posId;
    private final View view;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.posId = posId;
        view = MobAdStub.view(activity, "AD " + posId, 0xFF00796B, "×", v -> listener.onAdClick(), v -> {
            getAdView().setVisibility(View.GONE);
            listener.onAdClose();
        });
        view.setVisibility(View.GONE);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void loadAd() {
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            if (destroyed) {
                return;
            }
            if (p.optBoolean("fill")) {
                view.setVisibility(View.VISIBLE);
                listener.onAdReady();
                listener.onAdShow();
            } else {
                view.setVisibility(View.GONE);
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
                listener.onAdFailed(p.optString("msg"));
            }
        });
    }

    /** A load still pending reports nothing once the ad is destroyed. */
    public void destroyAd() {
        destroyed = true;
    }
}
