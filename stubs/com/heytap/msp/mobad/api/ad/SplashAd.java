// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import org.json.JSONObject;

/** Loads at once; a filled ad covers the activity until its show_ms pass or Skip is tapped. */
public class SplashAd {
    private final ISplashAdListener listener;
    private View view;
    private boolean done;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            if (done) {
                return;
            }
            if (!p.optBoolean("fill")) {
                done = true;
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
                listener.onAdFailed(p.optString("msg"));
                return;
            }
            view = MobAdStub.view(activity, "AD " + posId, 0xFF1565C0, "Skip", v -> {
                if (!done) listener.onAdClick();
            }, v -> dismiss());
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            listener.onAdShow(posId);
            MobAdStub.post(p.optLong("show_ms", 3000), this::dismiss);
        });
    }

    private void dismiss() {
        if (!done) {
            destroyAd();
            listener.onAdDismissed();
        }
    }

    public void destroyAd() {
        done = true;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
