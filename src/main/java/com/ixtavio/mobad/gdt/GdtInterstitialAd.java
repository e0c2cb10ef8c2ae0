/*
 * Wraps the qq.e SDK's unified interstitial ad as a StatAdBase. loadAd builds the SDK object once,
 * with an anonymous listener, records the start time and requests an ad; showAd then displays it.
 * SDK callbacks go both to ReportManager, with load duration measured from loadStartTime, and to
 * the base class notify methods. The clicked flag is shared by the click callback and the
 * load-success Callable, which clears it so each newly loaded ad can report a first click again.
 * showAd needs a prior loadAd, and destroy drops the SDK object so the next load builds a new one.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.StatAdBase;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Callable;

public final class GdtInterstitialAd extends StatAdBase {

    private Activity activity;
    /**
     * Volatile so that writes from SDK callbacks and from the load-success Callable are visible
     * across threads.
     */
    private volatile boolean clicked;
    /**
     * Elapsed-realtime stamp taken before each loadAD call. For example, a start at 10000 ms and a
     * receive at 10350 ms report a load time of 350.
     */
    private long loadStartTime;
    private String adId;
    private String appId;
    private String placementId;
    private UnifiedInterstitialAD interstitialAD;
    /**
     * Latest request parameter, which both the load success report and the load failure report
     * echo back.
     */
    private String requestParam;

    public GdtInterstitialAd(Activity activity, String appId, String adId, String posId, int appType, InterstitialAdListener listener) {
        super(appType, listener);
        this.clicked = false;
        this.activity = activity;
        this.adId = adId;
        this.placementId = posId;
        this.appId = appId;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.interstitialAD != null) {
            // The ad is closed before it is destroyed, and the field is nulled in every case so
            // that a later loadAd creates a fresh SDK object.
            this.interstitialAD.close();
            this.interstitialAD.destroy();
        }
        this.interstitialAD = null;
    }

    @Override
    protected final boolean loadAd(String requestParam) {
        this.requestParam = requestParam;
        // Built only on the first load or after destroy. Later loads reuse the same listener,
        // which reads requestParam and loadStartTime from the fields, so it always sees the latest
        // request.
        if (this.interstitialAD == null) {
            this.interstitialAD = new UnifiedInterstitialAD(this.activity, this.placementId, new UnifiedInterstitialADListener() {
                @Override
                public final void onADClicked() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADClicked");
                    // The last argument is true only for the first click since the last load
                    // success; further clicks on the same ad pass false.
                    ReportManager.getInstance().reportClick(GdtInterstitialAd.this.adId, "gdt", "1", "", !clicked);
                    clicked = true;
                    GdtInterstitialAd.this.notifyAdClick();
                }

                @Override
                public final void onADClosed() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADClosed");
                    ReportManager.getInstance().reportClose(GdtInterstitialAd.this.adId, "gdt");
                    GdtInterstitialAd.this.notifyAdClose();
                }

                @Override
                public final void onADExposure() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADExposure");
                    // Every exposure callback is reported with true as the last argument and then
                    // forwarded to notifyAdShow.
                    ReportManager.getInstance().reportExposure(GdtInterstitialAd.this.adId, "gdt", true);
                    GdtInterstitialAd.this.notifyAdShow();
                }

                @Override
                public final void onADLeftApplication() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADLeftApplication");
                }

                @Override
                public final void onADOpened() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADOpened");
                }

                @Override
                public final void onADReceive() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onADReceive");
                    ReportManager.getInstance().reportLoadSuccess(GdtInterstitialAd.this.adId, "gdt", GdtInterstitialAd.this.requestParam, SystemClock.elapsedRealtime() - loadStartTime);
                    // The Callable handed to notifyLoadSuccess resets clicked when it is invoked,
                    // so the next ad's first click is reported as first.
                    GdtInterstitialAd.this.notifyLoadSuccess(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            GdtInterstitialAd.this.clicked = false;
                            return true;
                        }
                    });
                }

                @Override
                public final void onNoAD(AdError adError) {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onNoAD msg=" + adError.getErrorMsg());
                    ReportManager.getInstance().reportLoadFailure(GdtInterstitialAd.this.adId, "gdt", GdtInterstitialAd.this.requestParam, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                    // Listeners get the code translated by GdtErrorMapper, while the report above
                    // keeps the raw SDK code.
                    GdtInterstitialAd.this.notifyLoadFailed(GdtErrorMapper.toAdErrorCode(adError.getErrorCode()), "gdt,code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
                }

                @Override
                public final void onVideoCached() {
                    LoganLog.debug("GDTInterstitialAd", "GDTInterstitialAd onVideoCached");
                }
            });
        }
        // The time is stamped after the lazy construction, so SDK setup is not counted in the
        // reported load duration.
        this.loadStartTime = SystemClock.elapsedRealtime();
        this.interstitialAD.loadAD();
        return true;
    }

    @Override
    protected final boolean showAd() {
        // Requires a prior loadAd, because interstitialAD is created there and set back to null by
        // destroy.
        this.interstitialAD.show();
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }
}
