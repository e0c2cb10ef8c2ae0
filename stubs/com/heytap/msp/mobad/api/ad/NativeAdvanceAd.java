// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Loads one native ad: its data is the inventory entry's title, desc, button, icon, img and logo. */
public class NativeAdvanceAd {
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Activity activity, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            if (p.optBoolean("fill")) {
                listener.onAdSuccess(Collections.singletonList(new Data(p)));
            } else {
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
            }
        });
    }

    static class Data implements INativeAdvanceData {
        private final JSONObject p;
        private INativeAdvanceInteractListener listener;

        Data(JSONObject p) {
            this.p = p;
        }

        private List<INativeAdFile> files(String key) {
            String url = p.optString(key);
            return url.isEmpty() ? Collections.emptyList() : Collections.singletonList(() -> url);
        }

        public boolean isAdValid() {
            return true;
        }

        public List<INativeAdFile> getIconFiles() {
            return files("icon");
        }

        public List<INativeAdFile> getImgFiles() {
            return files("img");
        }

        public INativeAdFile getLogoFile() {
            List<INativeAdFile> logo = files("logo");
            return logo.isEmpty() ? null : logo.get(0);
        }

        public String getTitle() {
            return p.optString("title", null);
        }

        public String getDesc() {
            return p.optString("desc", null);
        }

        public String getClickBnText() {
            return p.optString("button", null);
        }

        public void setInteractListener(INativeAdvanceInteractListener listener) {
            this.listener = listener;
        }

        /** The click views report clicks; the show is reported once the views are bound. */
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            if (container == null) {
                MobAdStub.post(0, () -> listener.onError(10003, "no container"));
                return;
            }
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(x -> listener.onClick());
            }
            MobAdStub.post(0, listener::onShow);
        }
    }
}
