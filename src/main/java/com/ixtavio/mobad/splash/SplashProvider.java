package com.ixtavio.mobad.splash;

import android.view.View;

import com.ixtavio.mobad.ad.splash.SplashSkipView;

import java.util.List;

/**
 * What the host supplies to its splash.
 */
public interface SplashProvider {

    /**
     * The host's logo strip shown below a portrait splash, or null.
     */
    View getCustomLogoView();

    /**
     * The host's own skip control, or null for the built-in one.
     */
    SplashSkipView getSkipView();

    boolean isVertical();

    /**
     * The views inside the host's skip control that close the splash.
     */
    List<View> getViewList();

    String getAppName();

    String getAppDesc();
}
