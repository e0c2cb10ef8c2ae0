// Stand-in for one ad of the ad network SDK's native loader (see com.qq.e.comm.AdInventory). Its
// video is a placeholder that starts when bound and completes VIDEO_MILLIS later.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;

import java.util.Arrays;
import java.util.List;

/**
 * Serves one inventory entry's fields as an ad; its media is a placeholder on a fixed timer, not
 * real video playback.
 */
public class NativeUnifiedADData {
    public static final long VIDEO_MILLIS = 3000;
    private final String[] ad;
    private NativeADEventListener listener;

    NativeUnifiedADData(String[] ad) {
        this.ad = ad;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return ad[0];
    }

    public String getDesc() {
        return ad[1];
    }

    /**
     * 2 video, 3 three images, 1 or 4 image with text.
     */
    public int getAdPatternType() {
        return Integer.parseInt(ad[2]);
    }

    public boolean isAppAd() {
        return Boolean.parseBoolean(ad[3]);
    }

    public String getIconUrl() {
        return ad[4];
    }

    public String getImgUrl() {
        return getImgList().get(0);
    }

    public List<String> getImgList() {
        return Arrays.asList(ad[5].split(","));
    }

    /**
     * Clicks on the click views are ad clicks; the ad counts as exposed once bound.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        AdInventory.post(() -> {
            if (listener != null) {
                listener.onADExposed();
            }
        }, 0);
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
        mediaView.removeAllViews();
        mediaView.addView(AdInventory.placeholder(mediaView.getContext(), ad[0], Color.parseColor("#00796b")));
        if (getAdPatternType() != 2) {
            return;
        }
        AdInventory.post(() -> {
            mediaListener.onVideoInit();
            mediaListener.onVideoReady();
            mediaListener.onVideoStart();
        }, 0);
        AdInventory.post(mediaListener::onVideoCompleted, VIDEO_MILLIS);
    }

    /**
     * Does nothing in this stub, unlike the real SDK, where it resumes the ad's video.
     */
    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
