// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.heytap.msp.mobad.api.MobAdStub;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import org.json.JSONObject;

/**
 * A loaded ad plays once in a dialog; after play_ms it ends as the entry's "end" says: "reward",
 * "close_early" or "error". Close ends it early.
 */
public class RewardVideoAd {
    private final Activity activity;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready;
    private Dialog dialog;
    private long start;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        JSONObject p = MobAdStub.position(posId);
        MobAdStub.post(0, () -> {
            ready = p.optBoolean("fill");
            if (ready) {
                listener.onAdSuccess();
            } else {
                listener.onAdFailed(p.optInt("code"), p.optString("msg"));
                listener.onAdFailed(p.optString("msg"));
            }
        });
    }

    public void loadAd(RewardVideoAdParams params) {
        loadAd();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        start = SystemClock.uptimeMillis();
        JSONObject p = MobAdStub.position(posId);
        dialog = MobAdStub.dialog(activity, MobAdStub.view(activity, "REWARD VIDEO " + posId, 0xFFC62828, "Close",
                v -> listener.onAdClick(SystemClock.uptimeMillis() - start), v -> end("close_early")));
        MobAdStub.post(0, listener::onVideoPlayStart);
        MobAdStub.post(p.optLong("play_ms", 3000), () -> end(p.optString("end", "reward")));
    }

    private void end(String how) {
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        if (how.equals("reward")) {
            listener.onVideoPlayComplete();
            listener.onReward();
        } else if (how.equals("error")) {
            listener.onVideoPlayError("video play error");
        }
        listener.onVideoPlayClose(SystemClock.uptimeMillis() - start);
    }
}
