/*
 * Loads express (template-rendered) ads through the SDK's NativeExpressAD and presents each
 * returned view as an ExpressAdData through StatAdTemplateBase. loadAd builds the SDK loader once,
 * with an anonymous listener, and requests one ad. On load, each view is wrapped in an
 * ExpressAdWrapper and recorded in expressViewMap, which the click, close, exposure and render
 * callbacks use to find the wrapper for the view the SDK names. Those callbacks return early when
 * getState() is 5, and most notifications are skipped when no listener was given. destroy clears
 * the map and drops the loader, so the next load rebuilds it.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.mobad.ad.nativead.ExpressAdData;
import com.ixtavio.mobad.ad.nativead.ExpressAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressRenderError;
import com.ixtavio.mobad.ad.nativead.ExpressAdSize;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.StatAdTemplateBase;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class GdtNativeTemplateAd extends StatAdTemplateBase {

    private Context context;

    private final int templateType;

    private ExpressAdListener listener;

    private NativeExpressAD nativeExpressAd;

    private String adId;

    private String gdtPosId;

    private long requestStartTime;

    private String requestParam;

    /**
     * Shared by the click callback and the load-success Callable; volatile so that writes are
     * visible across threads.
     */
    private volatile boolean clicked;

    private ADSize adSize;

    /**
     * Set on the first exposure and never cleared, so only the first exposure across all loads of
     * this instance is reported as first.
     */
    private volatile boolean exposed;

    /**
     * Keys are SDK views from onADLoaded. Entries are removed on close or by destroy, and a view
     * that is not in the map gives null ExpressAdData in notifications.
     */
    private Map<NativeExpressADView, ExpressAdData> expressViewMap;

    private String extraParam;

    public GdtNativeTemplateAd(Context context, ExpressAdSize expressAdSize, String extraParam, String adId, String posId, ExpressAdListener adListener) {
        super(adListener);
        this.templateType = 1;
        this.clicked = false;
        this.exposed = false;
        this.expressViewMap = new HashMap<>();
        this.context = context;
        this.adId = adId;
        this.gdtPosId = posId;
        this.extraParam = extraParam;
        this.listener = adListener;
        int width = 0;
        int height = 0;
        // Only a zero dimension is translated; any other value is kept. For example, width 0 and
        // height 250 give ADSize(-1, 250), and a null size gives ADSize(0, 0).
        if (expressAdSize != null) {
            // an unset dimension asks for full width (-1) or automatic height (-2)
            width = expressAdSize.width == 0 ? -1 : expressAdSize.width;
            height = expressAdSize.height == 0 ? -2 : expressAdSize.height;
        }
        this.adSize = new ADSize(width, height);
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.expressViewMap != null) {
            // Only the map and the loader reference are dropped here; the SDK views are destroyed
            // through ExpressAdWrapper.destroy.
            this.expressViewMap.clear();
        }
        if (this.nativeExpressAd != null) {
            this.nativeExpressAd = null;
        }
    }

    @Override
    public final boolean loadAd(String ccToken) {
        this.requestParam = ccToken;
        // The loader and its listener are created once and reused. The listener reads requestParam
        // and requestStartTime from the fields, so it always sees the latest request.
        if (this.nativeExpressAd == null) {
            this.nativeExpressAd = new NativeExpressAD(this.context, this.adSize, this.gdtPosId, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClicked");

                    // State 5 makes the click a no-op, with neither a report nor a notification.
                    if (getState() == 5) {
                        return;
                    }

                    // Reported before the listener check, so clicks are counted even without a
                    // listener. The flag is true only until the next load success resets clicked.
                    ReportManager.getInstance().reportClick(adId, "gdt", "1", "", !clicked);

                    clicked = true;
                    if (listener == null) {
                        return;
                    }
                    ExpressAdData expressAdData = null;
                    if (nativeExpressADView != null) {
                        expressAdData = expressViewMap.get(nativeExpressADView);
                    }

                    notifyAdClick(expressAdData);

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADCloseOverlay");
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClosed");

                    if (getState() == 5) {
                        return;
                    }

                    ReportManager.getInstance().reportClose(adId, "gdt");
                    if (listener == null) {
                        return;
                    }
                    ExpressAdData expressAdData = null;
                    if (nativeExpressADView != null) {
                        expressAdData = expressViewMap.get(nativeExpressADView);
                        // A close also removes the view from the map, so later events for that
                        // view resolve to null data.
                        expressViewMap.remove(nativeExpressADView);
                    }
                    notifyAdClose(expressAdData);
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADExposure");

                    if (getState() == 5) {
                        return;
                    }
                    // Reported even when no listener was given; only the notification below
                    // depends on the listener.
                    ReportManager.getInstance().reportExposure(adId, "gdt", !exposed);
                    exposed = true;
                    if (listener == null) {
                        return;
                    }

                    ExpressAdData expressAdData = null;
                    if (nativeExpressADView != null) {
                        expressAdData = expressViewMap.get(nativeExpressADView);
                    }
                    notifyAdShow(expressAdData);

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLeftApplication");
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLoaded");
                    ReportManager.getInstance().reportLoadSuccess(adId, "gdt", requestParam, SystemClock.elapsedRealtime() - requestStartTime);
                    // A null or empty list is reported as a success above and then turned into a
                    // load failure with code -1, but only when a listener was given.
                    if (list != null && list.size() > 0) {
                        List<ExpressAdData> dataList = new ArrayList<>();
                        for (NativeExpressADView adView : list) {
                            // Null views are skipped, so dataList can be shorter than list.
                            if (adView != null) {
                                ExpressAdWrapper expressAdWrapper = new ExpressAdWrapper(adView);
                                expressViewMap.put(adView, expressAdWrapper);
                                dataList.add(expressAdWrapper);
                            }
                        }
                        // When invoked, the Callable clears clicked so the next ad's first click
                        // is reported as first.
                        notifyLoadSuccess(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                clicked = false;
                                return true;
                            }
                        }, dataList);
                    }else{
                        if (listener != null) {
                            notifyLoadFailed(-1, "-1,gdt interaction load empty");
                        }
                    }
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADOpenOverlay");
                }

                @Override
                public void onNoAD(AdError adError) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onNoAD");
                    ReportManager.getInstance().reportLoadFailure(adId, "gdt", requestParam, adError.getErrorCode(), SystemClock.elapsedRealtime() - requestStartTime);
                    // The SDK error code is passed to notifyLoadFailed as it is, without going
                    // through GdtErrorMapper.
                    notifyLoadFailed(adError.getErrorCode(), "gdt,code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderFail");

                    if (getState() == 5) {
                        return;
                    }

                    if (listener == null) {
                        return;
                    }
                    ExpressAdData expressAdData = null;
                    if (nativeExpressADView != null) {
                        expressAdData = expressViewMap.get(nativeExpressADView);

                    }
                    // The callback carries no error, so a fixed ExpressRenderError with code -1 is
                    // built.
                    notifyRenderFail(new ExpressRenderError(-1, "gdt,On Render Fail"), expressAdData);

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LoganLog.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderSuccess");

                    if (getState() == 5) {
                        return;
                    }

                    if (listener == null) {
                        return;
                    }

                    ExpressAdData expressAdData = null;
                    if (nativeExpressADView != null) {
                        expressAdData = expressViewMap.get(nativeExpressADView);

                    }
                    notifyRenderSuccess(expressAdData);

                }
            });

            // The browser and download-confirm settings are applied once, when the loader is
            // built.
            this.nativeExpressAd.setBrowserType(BrowserType.Inner);
            this.nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }

        // The time is stamped after the lazy construction, so loader setup is not counted in the
        // reported load duration.
        this.requestStartTime = SystemClock.elapsedRealtime();
        // Requests one ad, whose views arrive in onADLoaded.
        this.nativeExpressAd.loadAD(1);
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    /**
     * Wraps a single SDK view. render and destroy forward to that view, and extraData is a slot
     * the caller can set and read back.
     */
    private static final class ExpressAdWrapper implements ExpressAdData {
        private NativeExpressADView expressView;
        private Object extraData;

        public ExpressAdWrapper(NativeExpressADView nativeExpressADView) {
            expressView = nativeExpressADView;
        }

        @Override
        public final View getView() {
            if (expressView != null) {
                return expressView;
            }
            return null;
        }

        @Override
        public final void setExtraData(Object object) {
            this.extraData = object;
        }

        @Override
        public final void render() {
            if (expressView != null) {
                // The outcome comes back through onRenderSuccess or onRenderFail, which use this
                // view to look up the wrapper.
                expressView.render();
            }
        }

        @Override
        public final void destroy() {
            if (expressView != null) {
                expressView.destroy();
            }
        }

        @Override
        public final Object getExtraData() {
            return extraData;
        }

    }

}
