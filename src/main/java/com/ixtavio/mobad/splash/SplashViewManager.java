/*
 * Builds at most one splash creative at a time from an ad's data, and keeps it until destroy is
 * called. The creative class comes from the material's creative type and the provider's
 * orientation. The custom logo and skip views are read once from the provider in the constructor
 * and handed to each portrait creative. Callers create the view with createSplashView, get its
 * container with getSplashView, and must call destroy before another creative can be created. A
 * creative type the current orientation does not support reports error 10501 to the listener and
 * leaves no view.
 */
package com.ixtavio.mobad.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.mobad.ad.AdErrors;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.wrapper.AdDataHolder;
import com.ixtavio.mobad.splash.creative.BaseSplashCreative;
import com.ixtavio.mobad.splash.creative.GraphicMixSplash;
import com.ixtavio.mobad.splash.creative.ImageSplashCreative;
import com.ixtavio.mobad.splash.creative.ImgSplash;
import com.ixtavio.mobad.splash.creative.LandGraphicMixSplash;
import com.ixtavio.mobad.splash.creative.LandImgSplash;
import com.ixtavio.mobad.splash.creative.VideoSplash;

import java.util.List;

public class SplashViewManager {

    public static final String TAG = SplashViewManager.class.getSimpleName();
    /**
     * A null value means no creative exists. While it is non-null, createSplashView refuses to
     * build another one.
     */
    private BaseSplashCreative splashView;
    private final Context context;
    private final SplashEventListener eventListener;
    private final SplashProvider splashProvider;
    /**
     * These stay null when the provider supplies no custom logo or skip view.
     */
    private View customLogoView;
    private FrameLayout skipView;

    /**
     * splashProvider must be non-null, because getCustomLogoView is called on it before any null
     * check.
     */
    public SplashViewManager(Context context, SplashProvider splashProvider, SplashEventListener splashListener) {
        this.context = context;
        this.splashProvider = splashProvider;
        this.eventListener = splashListener;
        boolean hasCustomAppLogoView = (splashProvider.getCustomLogoView() != null);
        LoganLog.debug(TAG, "hasCustomAppLogoView=" + hasCustomAppLogoView);
        if (hasCustomAppLogoView) {
            this.customLogoView = this.splashProvider.getCustomLogoView();
        }
        boolean hasCustomSkipView = (this.splashProvider != null && this.splashProvider.getSkipView() != null);
        LoganLog.debug(TAG, "hasCustomSkipView=" + hasCustomSkipView);
        if (hasCustomSkipView) {
            this.skipView = this.splashProvider.getSkipView();
        }
    }


    /**
     * Destroys the current creative and clears the reference so a new one can be created. It does
     * nothing when no creative exists.
     */
    public final void destroy() {
        if (isAlive()) {
            this.splashView.destroy();
            this.splashView = null;
        }
    }

    public final void createSplashView(AdDataHolder.AdDataWrapper adDataWrapper) {
        if (adDataWrapper == null) {
            LoganLog.warn(TAG, "[createSplashView]failed!,reason : adDataWrapper is null!");
            return;
        }
        if (isAlive()) {
            LoganLog.warn(TAG, "[createSplashView]failed!,reason : The splashView isAlive!");
            return;
        }
        if (isShowing()) {
            LoganLog.warn(TAG, "[createSplashView]failed!,reason : The splashView isShowing!");
            return;
        }
        // Portrait is the default when there is no provider.
        boolean isVertical = true;
        if (this.splashProvider != null) {
            isVertical = this.splashProvider.isVertical();
        }
        AdItemData adItemData = adDataWrapper.adItemData;
        MaterialData materialData = adDataWrapper.materialData;
        // A wrapper without an ad item or a material returns silently, without notifying the
        // listener.
        if (adItemData == null || materialData == null) {
            return;
        }
        int creativeType = materialData.getCreativeType();
        LoganLog.debug(TAG, "[createSplashView][creativeType,isVertical] = " + creativeType + "," + isVertical);
        // Portrait supports creative types 2, 3, 4, 5 and 11. Types 4 and 11 both use VideoSplash
        // and differ only in the boolean passed to it. Every branch binds the ad immediately after
        // construction.
        if (isVertical) {
            List<View> views = splashProvider.getViewList();
            switch (creativeType) {
                case 2: {
                    LoganLog.debug(TAG, "createPortraitView->ImgSplash");
                    this.splashView = new ImgSplash(this.context, this.eventListener, this.customLogoView, this.skipView, views);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                case 3: {
                    LoganLog.debug(TAG, "createPortraitView->GraphicMixSplash");
                    this.splashView = new GraphicMixSplash(this.context, this.eventListener, this.customLogoView, this.skipView, views);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                case 4: {
                    LoganLog.debug(TAG, "createPortraitView->VideoSplash");
                    this.splashView = new VideoSplash(this.context, this.eventListener, this.customLogoView, true, this.skipView, views);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                case 5: {
                    LoganLog.debug(TAG, "createPortraitView->FullImgSplash");
                    this.splashView = new ImageSplashCreative(this.context, this.eventListener, this.customLogoView, this.skipView, views);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                case 11: {
                    LoganLog.debug(TAG, "createPortraitView->FullVideoSplash");
                    this.splashView = new VideoSplash(this.context, this.eventListener, this.customLogoView, false, this.skipView, views);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                default: {
                    LoganLog.debug(TAG, "createPortraitView failed");
                    notifyError();
                    break;
                }
            }
        } else {
            // Landscape supports only types 2 and 3. These creatives receive the provider itself,
            // and no skip view or view list.
            switch (creativeType) {
                case 2: {
                    LoganLog.debug(TAG, "createLandscapeView->LandImgSplash");
                    this.splashView = new LandImgSplash(this.context, this.eventListener, this.splashProvider, this.customLogoView);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                case 3: {
                    LoganLog.debug(TAG, "createLandscapeView->LandGraphicMixSplash");
                    this.splashView = new LandGraphicMixSplash(this.context, this.eventListener, this.splashProvider, this.customLogoView);
                    this.splashView.bindAd(adDataWrapper);
                    break;
                }
                default: {
                    LoganLog.debug(TAG, "createLandscapeView failed");
                    notifyError();
                    break;
                }
            }
        }
    }

    /**
     * Returns the current creative's container, or null when none exists.
     */
    public final View getSplashView() {
        if (isAlive()) {
            return splashView.getContainer();
        }
        return null;
    }

    /**
     * Counts as showing only when the container is VISIBLE and isShown is also true, which means
     * every ancestor is visible too. Any exception is logged and treated as not showing.
     */
    private boolean isShowing() {
        boolean isShowing = false;
        try {
            if (isAlive()) {
                RelativeLayout container = splashView.getContainer();
                if (container != null && container.getVisibility() == View.VISIBLE && container.isShown()) {
                    isShowing = true;
                }
            }
        } catch (Exception e) {
            LoganLog.error(TAG, "isShowing", e);
        }
        LoganLog.debug(TAG, "isShowing=" + isShowing);
        return isShowing;
    }

    private boolean isAlive() {
        return (this.splashView != null);
    }

    /**
     * A missing listener means the error is dropped silently.
     */
    private void notifyError() {
        if (this.eventListener != null) {
            this.eventListener.onError(10501, AdErrors.getMessage(10501));
        }
    }
}
