// Stand-in for the ad network SDK's native ad loader (see com.qq.e.comm.AdInventory). It plays no
// real video, so the video settings are accepted and not used.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdInventory;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        String[] ad = AdInventory.find(posId);
        AdInventory.post(() -> {
            if (ad == null) {
                listener.onNoAD(AdInventory.noAd(posId));
                return;
            }
            List<NativeUnifiedADData> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeUnifiedADData(ad));
            }
            listener.onADLoaded(list);
        }, 0);
    }
}
