/*
 * Loads self-rendered native ads through the SDK's NativeUnifiedAD and hands them to
 * StatAdNativeBase as NativeAdData items. The constructor builds and configures the SDK loader
 * once, registers this object as its listener, and picks the video play policy from whether Wi-Fi
 * is connected at that moment. loadAd records the request parameter and start time and asks for
 * one ad. The SDK answers through onADLoaded or onNoAD, which report timing to ReportManager and
 * notify the base class. Each loaded item is wrapped in a GdtNativeAdvanceData that shares this
 * ad's context, id and single logo Material.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.net.NetworkUtils;
import com.ixtavio.mobad.ad.nativead.Material;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.UrlMaterial;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.statead.StatAdNativeBase;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GdtNativeAd extends StatAdNativeBase implements NativeADUnifiedListener {
    private static final String TAG = GdtNativeAd.class.getSimpleName();
    private Context mContext;
    private String mAdId;
    private NativeUnifiedAD mNativeUnifiedAd;
    private Material mLogoMaterial;
    private String mPositionId;
    private String mRequestParam;
    private long mRequestStartTime;
    private final int MAX_VIDEO_DURATION;
    private final int NONWIFI_PLAY_POLICY;
    private final int CONTAINER_RENDER;
    private final int AUTO_DOWNLOAD;

    public GdtNativeAd(Context context, String adId, String posId, String logoImgUrl, NativeAdListener listener) {
        super(listener);
        // These values are fixed here; the first three configure the loader below.
        this.MAX_VIDEO_DURATION = 60;
        this.NONWIFI_PLAY_POLICY = 2;
        this.CONTAINER_RENDER = 1;
        this.AUTO_DOWNLOAD = 1;

        this.mContext = context;
        this.mAdId = adId;
        this.mPositionId = posId;

        mNativeUnifiedAd = new NativeUnifiedAD(context, posId, this);
        this.mNativeUnifiedAd.setMaxVideoDuration(MAX_VIDEO_DURATION);
        // The network is checked only once, so a later switch between Wi-Fi and mobile data does
        // not change this loader's play policy.
        boolean isWifi = NetworkUtils.isWifiConnected(context);
        // 1 plays automatically, 2 waits for the user
        this.mNativeUnifiedAd.setVideoPlayPolicy(isWifi ? 1 : NONWIFI_PLAY_POLICY);
        this.mNativeUnifiedAd.setVideoADContainerRender(CONTAINER_RENDER);
        // A null or empty logo URL becomes an empty string, so the logo Material is always built
        // and shared by every item this loader returns.
        String logoImg = (TextUtils.isEmpty(logoImgUrl)) ? "" : logoImgUrl;
        this.mLogoMaterial = new UrlMaterial(logoImg, "");
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Only the reference is dropped. The loader is built only in the constructor, so loadAd
        // must not be called after destroy.
        mNativeUnifiedAd = null;
    }

    @Override
    public final boolean loadAd(String ccToken) {
        mRequestParam = ccToken;
        // The start time is overwritten on each request, so when loads overlap the callbacks
        // measure from the most recent one.
        mRequestStartTime = SystemClock.elapsedRealtime();
        // Asks for a single ad; the result arrives through onADLoaded or onNoAD on this object.
        this.mNativeUnifiedAd.loadData(1);
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        LoganLog.debug(TAG, "GDTNativeAd onADLoaded");
        ReportManager.getInstance().reportLoadSuccess(mAdId, "gdt", this.mRequestParam, SystemClock.elapsedRealtime() - mRequestStartTime);
        List<NativeAdData> dataList = null;
        // A null list produces a null data list, not an empty one, while an empty list produces an
        // empty ArrayList; both still count as a load success.
        if (list != null) {
            dataList = new ArrayList<>();
            for (NativeUnifiedADData nativeUnifiedADData : list) {
                GdtNativeAdvanceData dataItem = new GdtNativeAdvanceData(this.mContext, nativeUnifiedADData, this.mAdId, this.mLogoMaterial);
                dataList.add(dataItem);
            }
        }
        final List<NativeAdData> dataList2 = dataList;
        // This Callable has no state to reset and simply returns true.
        notifyLoadSuccess(new Callable() {
            @Override
            public Object call() throws Exception {
                return true;
            }
        }, dataList2);
    }

    @Override
    public void onNoAD(AdError adError) {
        LoganLog.debug(TAG, "GDTNativeAd onNoAD msg=" + adError.getErrorMsg());
        ReportManager.getInstance().reportLoadFailure(mAdId, "gdt", this.mRequestParam, adError.getErrorCode(), SystemClock.elapsedRealtime() - mRequestStartTime);
        // Listeners get the mapped code, while the report above keeps the raw SDK code.
        notifyLoadFailed(GdtErrorMapper.toAdErrorCode(adError.getErrorCode()), "gdt error msg:" + adError.getErrorMsg());
    }
}
