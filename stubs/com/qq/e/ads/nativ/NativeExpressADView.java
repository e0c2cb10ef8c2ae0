// Stand-in for the ad network SDK's template ad view (see com.qq.e.comm.AdInventory): once
// rendered it shows a placeholder; a click on it is an ad click, its button closes it, and each
// time it is attached to a window once rendered it is exposed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.comm.AdInventory;

public class NativeExpressADView extends FrameLayout {
    private final String[] ad;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String[] ad, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.ad = ad;
        this.listener = listener;
    }

    public void render() {
        AdInventory.post(() -> {
            if ("fail".equals(ad[6])) {
                listener.onRenderFail(this);
                return;
            }
            removeAllViews();
            addView(AdInventory.placeholder(getContext(), ad[0] + "\n" + ad[1], Color.parseColor("#283593")));
            Button close = new Button(getContext());
            close.setText("关闭");
            close.setOnClickListener(v -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                listener.onADClosed(this);
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setOnClickListener(v -> listener.onADClicked(this));
            listener.onRenderSuccess(this);
            expose();
        }, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        AdInventory.post(() -> {
            if (getChildCount() > 0 && isAttachedToWindow()) {
                listener.onADExposure(this);
            }
        }, 0);
    }

    /**
     * This stub only clears its child views, unlike the SDK, which also releases the ad.
     */
    public void destroy() {
        removeAllViews();
    }
}
