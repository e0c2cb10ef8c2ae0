package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.splash.SplashEventListener;

import java.util.List;

/**
 * Portrait graphic-mix splash (creative type 3): its material is one composed image, shown as
 * ImgSplash shows it.
 */
public class GraphicMixSplash extends ImgSplash {

    /**
     * Adds no behaviour. Layout and failures, including 10208 for an image that does not load, are
     * those of ImgSplash.
     */
    public GraphicMixSplash(Context context, SplashEventListener listener, View view, FrameLayout media, List<View> clickViews) {
        super(context, listener, view, media, clickViews);
    }
}
