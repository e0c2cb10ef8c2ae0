/*
 * Adapts one SDK NativeUnifiedADData item to the NativeAdData interface. It exposes the item's
 * text, icons, images and type, sends SDK ad events to the host's NativeAdInteractionListener and
 * sends video events to its MediaListener. The constructor registers this object as the item's
 * event listener, fixes a VideoOption, and builds one MediaContainerView holding a MediaView that
 * every bindMediaView call reuses. Icon and image lists are built on first request and then
 * cached. Exposure is reported and forwarded once per instance, every click is reported with a
 * first-click flag, and events that arrive before setAdInteractionListener are not forwarded.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.mobad.ad.nativead.Material;
import com.ixtavio.mobad.ad.nativead.MediaListener;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdInteractionListener;
import com.ixtavio.mobad.ad.nativead.UrlMaterial;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class GdtNativeAdvanceData implements NativeAdData, NativeADEventListener {
    public NativeUnifiedADData nativeData;

    /**
     * Assigned by bindMediaView and read on every video callback, so a later bind redirects the
     * callbacks to the new listener.
     */
    MediaListener mediaListener;
    private NativeAdInteractionListener adInteractionListener;
    private List<Material> iconList;
    private List<Material> imageList;

    private boolean autoPlayMuted;
    private int autoPlayPolicy;
    private String adId;
    private MediaContainerView containerView;
    private VideoOption videoOption;
    private boolean needCoverImage;
    private boolean needProgressBar;
    private boolean enableDetailPage;
    private boolean enableUserControl;
    private Material logoMaterial;
    private MediaView mediaView;
    /**
     * Guards onADExposed so that the exposure report and onAdShow happen at most once per
     * instance.
     */
    private boolean exposed = false;
    private boolean clicked = false;

    public GdtNativeAdvanceData(Context context, NativeUnifiedADData nativeUnifiedADData, String adId, Material logoMaterial) {
        // These values feed the VideoOption built below. No setter changes them, so every bind
        // uses the same options.
        this.autoPlayPolicy = 0;
        this.autoPlayMuted = true;
        this.needCoverImage = true;
        this.needProgressBar = true;
        this.enableDetailPage = true;
        this.enableUserControl = false;

        this.nativeData = nativeUnifiedADData;
        this.logoMaterial = logoMaterial;
        // Registering here means ad events such as click and exposure reach this object's
        // callbacks from construction onward.
        nativeUnifiedADData.setNativeAdEventListener(this);
        this.adId = adId;
        this.videoOption = new VideoOption.Builder().setAutoPlayMuted(autoPlayMuted).setAutoPlayPolicy(autoPlayPolicy).setNeedCoverImage(needCoverImage).setNeedProgressBar(needProgressBar).setEnableDetailPage(enableDetailPage).setEnableUserControl(enableUserControl).build();

        // Created once per item, so repeated binds move the same views between parents instead of
        // creating new ones.
        this.containerView = new MediaContainerView(context);
        this.mediaView = new MediaView(context);
        containerView.addView(this.mediaView);

        // When the container signals a resume, the SDK item's resume is called. The check guards
        // against a null nativeData, since the field is public.
        this.containerView.setResumeListener(new MediaContainerView.ResumeListener() {
            @Override
            public final void onResume() {
                if (nativeData != null) {
                    nativeData.resume();
                }
            }
        });

    }

    @Override
    public final String getTitle() {
        return this.nativeData.getTitle();
    }

    @Override
    public final void bindMediaView(Context context, FrameLayout frameLayout, MediaListener mediaListener) {
        // A null context returns silently before the listener is stored, so no error callback is
        // made.
        if (context == null) {
            return;
        }
        this.mediaListener = mediaListener;
        if (frameLayout == null) {
            LoganLog.info("GDTNativeAdvanceData", "bindMediaView but frameLayout is null");
            final String msg = "MediaView constainer is null";
            LoganLog.debug("GDTNativeAdvanceData", "notifyOnAdFailed code=10210,msg=" + msg);
            if (this.mediaListener != null) {
                // Posted to the main looper, so onVideoError arrives later on the UI thread even
                // when bindMediaView was called there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GdtNativeAdvanceData.this.mediaListener.onVideoError(10210, msg);
                    }
                });
            }
            return;
        }
        if (this.nativeData == null) {
            LoganLog.info("GDTNativeAdvanceData", "bindMediaView but mNativeData is null");
            return;
        }

        // Clears the host frame, then detaches the shared container from any earlier parent,
        // because Android throws if addView is given a view that already has a parent.
        frameLayout.removeAllViews();

        if (this.containerView.getParent() != null) {
            ((ViewGroup) this.containerView.getParent()).removeView(this.containerView);
        }

        frameLayout.addView(this.containerView);

        // Only start, completion and error are forwarded to the MediaListener; the other video
        // events are just logged.
        this.nativeData.bindMediaView(this.mediaView, this.videoOption, new NativeADMediaListener() {
            @Override
            public void onVideoClicked() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoClicked");
            }

            @Override
            public void onVideoCompleted() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoCompleted");
                if (GdtNativeAdvanceData.this.mediaListener != null) {
                    GdtNativeAdvanceData.this.mediaListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(AdError error) {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoError msg=" + error.getErrorMsg());
                if (GdtNativeAdvanceData.this.mediaListener != null) {
                    if (error != null) {
                        // The error code is mapped through GdtErrorMapper, and the message repeats
                        // the mapped code next to the SDK text.
                        GdtNativeAdvanceData.this.mediaListener.onVideoError(GdtErrorMapper.toAdErrorCode(error.getErrorCode()), "gdt errorCode:" + GdtErrorMapper.toAdErrorCode(error.getErrorCode()) + ",error msg:" + error.getErrorMsg());
                    }
                }
            }

            @Override
            public void onVideoInit() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoInit");
            }

            @Override
            public void onVideoLoaded(int duration) {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoaded");
            }

            @Override
            public void onVideoLoading() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoLoading");
            }

            @Override
            public void onVideoPause() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoPause");
            }

            @Override
            public void onVideoReady() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoReady");
            }

            @Override
            public void onVideoResume() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoResume");
            }

            @Override
            public void onVideoStart() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStart");
                if (GdtNativeAdvanceData.this.mediaListener != null) {
                    GdtNativeAdvanceData.this.mediaListener.onVideoStart();
                }
            }

            @Override
            public void onVideoStop() {
                LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onVideoStop");
            }
        });

    }

    @Override
    public final void bindAdToView(Context context, FrameLayout frameLayout, List<View> clickList) {
        // The frame must be an SDK NativeAdContainer, since it is cast here.
        this.nativeData.bindAdToView(context, (NativeAdContainer) frameLayout, null, clickList);
    }

    @Override
    public final void setAdInteractionListener(NativeAdInteractionListener interactionListener) {
        this.adInteractionListener = interactionListener;
    }

    @Override
    public final String getDesc() {
        return this.nativeData.getDesc();
    }

    @Override
    public final List<Material> getIcons() {
        // Cached after the first build. With no icon URL the field stays null, so each call checks
        // again and returns null rather than an empty list.
        if (this.iconList != null) {
            return this.iconList;
        }
        if (!TextUtils.isEmpty(this.nativeData.getIconUrl())) {
            this.iconList = new ArrayList<>();
            this.iconList.add(new UrlMaterial(this.nativeData.getIconUrl(), ""));
        }

        return this.iconList;
    }

    @Override
    public final List<Material> getImages() {
        if (this.imageList != null) {
            return this.imageList;
        }

        // Pattern type 3 takes every URL from getImgList, and any other type takes the single
        // getImgUrl. Unlike getIcons, an empty list is cached when there is no URL.
        if (this.nativeData.getAdPatternType() == 3) {
            this.imageList = new ArrayList<>();
            if (this.nativeData.getImgList() != null) {
                for (String img : this.nativeData.getImgList()) {
                    this.imageList.add(new UrlMaterial(img, ""));
                }
            }
        } else {
            this.imageList = new ArrayList<>();
            if (!TextUtils.isEmpty(this.nativeData.getImgUrl())) {
                this.imageList.add(new UrlMaterial(this.nativeData.getImgUrl(), ""));
            }
        }

        return this.imageList;
    }

    @Override
    public final int getAdType() {
        // SDK pattern type 1 gives 3, 2 gives 13, 3 gives 8 and 4 gives 6; any other value gives
        // 0.
        int patternType = this.nativeData.getAdPatternType();
        if (patternType == 1) {
            return 3;
        }
        if (patternType == 2) {
            return 13;
        }
        if (patternType == 3) {
            return 8;
        }
        if (patternType == 4) {
            return 6;
        }
        return 0;
    }

    @Override
    public final Material getLogo() {
        return this.logoMaterial;
    }

    @Override
    public final boolean hasVideo() {
        // Returns true for every item, whatever its pattern type.
        return true;
    }

    @Override
    public final String getExtraInfo() {
        return "";
    }

    @Override
    public final String getButtonText() {
        // App ads get one fixed label and all other ads get a second one.
        if (this.nativeData.isAppAd()) {
            return "点击下载";
        }
        return "点击查看";
    }

    @Override
    public final void destroy() {
        // Clearing the interaction listener stops SDK events from being forwarded; mediaListener
        // is left as it is, and nativeData keeps its reference after being destroyed.
        this.adInteractionListener = null;
        if (this.nativeData != null) {
            this.nativeData.destroy();
        }
    }

    @Override
    public final void onADClicked() {
        LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADClicked");
        // Every click is reported, and the last argument is true only for the first click on this
        // item.
        ReportManager.getInstance().reportClick(this.adId, "gdt", "1", "1", !clicked);
        clicked = true;
        if (this.adInteractionListener != null) {
            this.adInteractionListener.onAdClick();
        }

    }

    @Override
    public final void onADError(AdError adError) {
        LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADError msg=" + adError.getErrorMsg());
        if (this.adInteractionListener != null) {
            // Forwarded with the mapped code; without an interaction listener the error is only
            // logged.
            this.adInteractionListener.onAdError(GdtErrorMapper.toAdErrorCode(adError.getErrorCode()), "gdt error msg:" + adError.getErrorMsg());
        }
    }

    @Override
    public final void onADExposed() {
        LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADExposed");
        if (!this.exposed) {
            // Inside this guard exposed is always false, so the argument is always true.
            ReportManager.getInstance().reportExposure(this.adId, "gdt", !this.exposed);
            this.exposed = true;
            if (this.adInteractionListener != null) {
                this.adInteractionListener.onAdShow();

            }

        }

    }

    @Override
    public final void onADStatusChanged() {
        LoganLog.debug("GDTNativeAdvanceData", "GDTNativeAdvanceData onADStatusChanged");
    }
}
