package com.ixtavio.mobad.ad.splash;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A host's own skip control. The splash tells it each second how many are left.
 */
public abstract class SplashSkipView extends FrameLayout {

    public SplashSkipView(Context context) {
        super(context);
    }

    /**
     * secondsLeft drops by one on each call.
     */
    public abstract void onSkipCountDown(int secondsLeft);
}
