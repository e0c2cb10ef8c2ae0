// Stand-in for the ad network SDK's interstitial ad (see com.qq.e.comm.AdInventory): shows the ad
// as a placeholder in a dialog whose text is the ad and whose button closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.AdInventory;

/**
 * Never calls onVideoCached or onADLeftApplication, unlike the public SDK, which calls them once a
 * video ad is cached or a click on the ad leaves the app.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private String[] ad;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        ad = AdInventory.find(posId);
        AdInventory.post(() -> {
            if (ad == null) {
                listener.onNoAD(AdInventory.noAd(posId));
            } else {
                listener.onADReceive();
            }
        }, 0);
    }

    public void show() {
        if (ad == null || dialog != null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView content = AdInventory.placeholder(activity, ad[0] + "\n" + ad[1], Color.parseColor("#6a1b9a"));
        content.setOnClickListener(v -> listener.onADClicked());
        layout.addView(content);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> close());
        layout.addView(close);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> {
            listener.onADOpened();
            listener.onADExposure();
        });
        dialog.setOnDismissListener(d -> {
            dialog = null;
            listener.onADClosed();
        });
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        ad = null;
    }
}
