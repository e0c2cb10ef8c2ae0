// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        init(context, appId, params, null);
    }

    /** Any non-empty app id is accepted. */
    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        if (listener != null) {
            MobAdStub.post(0, () -> {
                if (appId != null && !appId.isEmpty()) {
                    listener.onSuccess();
                } else {
                    listener.onFailed("empty app id");
                }
            });
        }
    }
}
