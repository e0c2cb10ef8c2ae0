package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashProvider;

/**
 * Landscape graphic-mix splash (creative type 3): one composed image, shown as LandImgSplash
 * shows it.
 */
public class LandGraphicMixSplash extends LandImgSplash {

    public LandGraphicMixSplash(Context context, SplashEventListener splashListener, SplashProvider splashProvider, View customLogoView) {
        super(context, splashListener, splashProvider, customLogoView);
    }
}
