/*
 * Keeps one OPPO rewarded video ad for a single id, created and loaded in the constructor and
 * played on demand through playVideo. playVideo shows the ad when the SDK reports it ready;
 * otherwise it reloads and asks OppoAd for the slot at indexcount + 1. The reward outcome reaches
 * the game through OppoAd's _iAdListeners. onReward sends doComplete, while doFail is sent by a
 * close without a reward, a play error, or a load failure while videostate is true. After a reward
 * or a close, loadVideo schedules a fresh load two seconds later so the next play has an ad ready.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.os.Handler;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

public class AutoRewardVideoAd {

    private Activity _actity = null;
    private String _videoId = null;
    private RewardVideoAd mRewardVideoAd = null;
    private OppoAd _oppoad = null;
    private boolean videostate = false;
    /**
     * Set by onReward and read, then cleared, by onVideoPlayClose, so a close that follows
     * onReward does not also send the not-completed doFail.
     */
    private boolean rewarded = false;
    private int indexcount = 0;

    public AutoRewardVideoAd(Activity actity, OppoAd oppoAd, String videoId, int index) {
        _actity = actity;
        _videoId = videoId;
        _oppoad = oppoAd;
        indexcount = index;
        initDefaultVideo(videoId);
    }

    private RewardVideoAd initDefaultVideo(String id){
        mRewardVideoAd = new RewardVideoAd(_actity,id, new IRewardVideoAdListener() {

            @Override
            public void onAdSuccess() {
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.video_request_success,AdEventConfig.video_request_success);

                LogUtil.debug(JNIHelper.getSdkConfig().adName, "请求视频广告成功.");
            }

            @Override
            public void onAdFailed(String message) {
                //sendEvent
                if(videostate){
                    _oppoad._iAdListeners.doFail("Video", "暂无视频广告");
                }
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.video_request_error,AdEventConfig.video_request_error+"msg="+message);

                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onAdFailed  s:" + message);
            }

            // Unlike the single-argument variant, this one sends no video_request_error event.
            @Override
            public void onAdFailed(int code, String message) {
                if(videostate){
                    _oppoad._iAdListeners.doFail("Video", "暂无视频广告");
                }
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onAdFailed    i:" + code +  "    s:" + message);
            }

            @Override
            public void onAdClick(long link) {
                // sendEvent
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.video_click_success,AdEventConfig.video_click_success);
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onAdClick    l:" + link);
            }

            @Override
            public void onVideoPlayStart() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onVideoPlayStart");
            }

            @Override
            public void onVideoPlayComplete() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayError(String message) {
                // Reported as a failure whatever the value of videostate.
                _oppoad._iAdListeners.doFail("Video", "暂无视频广告");
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onVideoPlayError   s:" + message);
            }

            @Override
            public void onVideoPlayClose(long link) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onVideoPlayClose   l:" + link);
                // A close reports "not completed" only when onReward has not sent doComplete.
                if (!rewarded) {
                    _oppoad._iAdListeners.doFail("Video", "视频未播放完成！");
                }
                // Both flags are reset so the next play starts with no reward recorded.
                rewarded = false;
                videostate = false;
                _actity.runOnUiThread(new Runnable()  {
                    public void run() {
                        loadVideo();
                    }
                });
            }

            @Override
            public void onLandingPageOpen() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onLandingPageClose");
            }

            @Override
            public void onReward(Object... data) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "默认视频onReward");
                // 回调：奖励
                videostate = false;
                rewarded = true;
                _oppoad._iAdListeners.doComplete("Video");
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.video_reward,AdEventConfig.video_reward);
                // Reward and close each schedule loadVideo, so a rewarded play that is then closed
                // queues two delayed loads.
                _actity.runOnUiThread(new Runnable()  {
                    public void run() {
                        loadVideo();
                    }
                });
            }

        });
        mRewardVideoAd.loadAd();
        return mRewardVideoAd;
    }

    //播放视频
    public void playVideo() {
        if (mRewardVideoAd.isReady()) {
            //回调：视频开始
            mRewardVideoAd.showAd();
            // video_show_success is sent when showAd is called rather than from an SDK callback.
            _oppoad._iAdListeners.sendEvent(AdEventConfig.key.video_show_success,AdEventConfig.video_show_success);
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "播放视频广告");
        }else {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "播放视频失败");
            mRewardVideoAd.loadAd();
            // Example: an instance created with index 0 that is not ready asks OppoAd for slot 1
            // and reloads its own ad for a later call.
            _oppoad.showRewardVideoAd(indexcount + 1);

        }
    }

    // 延时两秒后重新加载视频广告
    private void loadVideo() {
        // new Handler() binds to the calling thread's Looper, which is why both callers invoke
        // loadVideo from a runOnUiThread task; the delayed task then runs on the main thread.
        Handler h=new Handler();
        h.postDelayed(new Runnable(){
            public void run() {
                try {
                    // Unlike the constructor's plain loadAd, this load passes params that cap the
                    // fetch at 3000 ms.
                    RewardVideoAdParams mAdParams = new RewardVideoAdParams.Builder()
                            .setFetchTimeout(3000)//广告拉取超时时间
                            .build();
                    //请求广告
                    mRewardVideoAd.loadAd(mAdParams);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "请求加载视频广告");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },2000);
    }


}
