/*
 * Keeps one OPPO interstitial video ad for a single id, created and preloaded in the constructor
 * so it can be played later on demand. The private isAdReady flag is set by onAdReady and cleared
 * by a failure or by playVideo, and it decides whether playVideo shows the ad. When the ad is not
 * ready, playVideo starts a reload and asks OppoAd to try the slot at indexcount + 1. The ad
 * reloads itself after it closes and after playback completes, so the same instance serves
 * repeated plays. Callbacks also publish readiness, the preload time and full-screen state on the
 * shared OppoAd.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

public class AutoInterstitialVideoAd {

    private Activity _actity = null;
    private String _videoId = null;
    private InterstitialVideoAd mInterstitialVideoAd = null;
    private OppoAd _oppoad = null;
    private boolean videostate = false;
    /**
     * Position of this instance among OppoAd's interstitial video slots; playVideo passes
     * indexcount + 1 when it falls back.
     */
    private int indexcount = 0;

    private boolean isAdReady =  false;

    public AutoInterstitialVideoAd(Activity actity, OppoAd oppoAd, String videoId, int index) {
        _actity = actity;
        _videoId = videoId;
        _oppoad = oppoAd;
        indexcount = index;
        initInterstitialVideoAd(videoId);
    }

    /** 创建插屏视频广告实例并预加载 */
    public void initInterstitialVideoAd(String id) {
        try{
            // If construction or the first load throws, the exception is only printed and
            // mInterstitialVideoAd keeps whatever it held before.
            mInterstitialVideoAd = new InterstitialVideoAd(_actity, id, new IInterstitialVideoAdListener() {

                @Override
                public void onAdReady() {
                    //sendEvent
                    _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_request_success,AdEventConfig.intersititial_video_request_success);
                    // playVideo shows only while this is true; a failure or a show clears it.
                    isAdReady =  true;
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdReady");

                    // Mirrors readiness onto OppoAd, and onAdShow clears it again; the local
                    // isAdReady is tracked separately and is cleared by playVideo and by failures.
                    _oppoad.interstitialVideoAdIsReady = true;

                    if (_oppoad.preLoadAd) { //记录预加载广告返回的时间点
                        _oppoad.interstitialVideoAdReadyTime = JNIHelper.getNowTime();
                    }
                }

                @Override
                public void onAdClose() {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdClose");

                    // The reload runs on the UI thread. Playback completion also calls loadVideo,
                    // so a finished video can issue two load requests.
                    _actity.runOnUiThread(new Runnable() {
                        public void run() {
                            mInterstitialVideoAd.loadAd();
                        }
                    });
                    //預加载下一次的广告
                }

                @Override
                public void onAdFailed(String msg) {
                    //设置播放状态
                    isAdReady =  false;
                    //弹层
                    _oppoad.isExitGameFullScreen = false;
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdFailed   s:" + msg);

                }

                @Override
                public void onAdFailed(int code, String msg) {
                    //设置播放状态
                    isAdReady =  false;
                    //弹层
                    _oppoad.isExitGameFullScreen = false;
                    //sendEvent
                    _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_show_error,AdEventConfig.intersititial_video_show_error+"code="+code+"msg="+msg);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdFailed   s:" + msg + "    i:" + code);

                }

                @Override
                public void onAdClick() {
                    //弹层
                    _oppoad.isExitGameFullScreen = false;
                    //sendEvent
                    _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_click_success,AdEventConfig.intersititial_video_click_success);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdClick  ");

                }

                @Override
                public void onAdShow() {
                    _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_show_success,AdEventConfig.intersititial_video_show_success);
                    // Clears only the shared flag; playVideo clears isAdReady itself.
                    _oppoad.interstitialVideoAdIsReady = false;
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "插屏视频  onAdShow");
                    // 動画が表示されたことによるカスタムコールバック処理;

                    _oppoad.insertVideoIsPlayIng = true;
                }

                @Override
                public void onVideoPlayComplete() {
                    //弹层
                    _oppoad.isExitGameFullScreen = false;
                    // 窗屏视频视频播放完毕
                    loadVideo();
                }


            });

            // 预加载
            mInterstitialVideoAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        if(mInterstitialVideoAd != null && isAdReady) {
            mInterstitialVideoAd.showAd();
            // Cleared right after showAd, so a second playVideo before the next onAdReady takes
            // the fallback branch instead of showing again.
            isAdReady = false;
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "播放视频广告");
        } else {
            mInterstitialVideoAd.loadAd();
            // Example: an instance created with index 2 that is not ready asks OppoAd for slot 3
            // while reloading its own ad for a later call.
            _oppoad.showInterstitialVideo(indexcount + 1);
        }
    }

    private void loadVideo() {

        mInterstitialVideoAd.loadAd();

        LogUtil.debug(JNIHelper.getSdkConfig().adName, "请求加载视频广告");

    }
}
