/*
 * Shows OPPO interstitial ads, walking the configured "intersititia_pos_id" array from the index
 * passed to showInterstital. Each call builds a fresh InterstitialAd on the UI thread and shows it
 * as soon as onAdReady fires, so loading and showing happen in one step. A coded failure retries
 * with the next index, and once the index passes the end of the array, or the array is missing,
 * nothing further happens. Callbacks keep OppoAd's isShowInterstitial flag and click counter
 * current, send events through _iAdListeners, and hide the banner while an interstitial is on
 * screen.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

import org.json.JSONArray;

public class AutoInterstitalAd {
    private int _index = 0; // 广告位数组下标
    private OppoAd _oppoad = null;
    private Activity _actity = null;


    public AutoInterstitalAd(Activity actity, OppoAd oppoAd, int index) {
        _index = index;
        _actity = actity;
        _oppoad = oppoAd;
    }

    public void showInterstital(int i) {
        _index = i;
        try {
            JSONArray posIds = JNIHelper.getLocalConfigJSONArray("intersititia_pos_id");
            LogUtil.debug(JNIHelper.getSdkConfig().adName, i + ":Native: 插屏广告 >>>> intersititia_pos_id " + (posIds != null ? posIds.length() : 0));
            // Unlike the banner path there is no else branch, so running out of ids leaves
            // isShowInterstitial as it was.
            if (posIds != null && posIds.length() > i) {
                String intersititia_pos_id = (String) posIds.get(i);
                Log.d("doRestart", "doRestart:>>>>插屏广告 banner_pos_id：" + intersititia_pos_id);
                _actity.runOnUiThread(new Runnable() {
                    public void run() {
                        showInterstitialAd(intersititia_pos_id);
                    }
                });

            }
        } catch (Exception e) {
        }
    }
    private void showInterstitialAd(String adid) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认插屏ID  1====> " + adid);
        // The only caller is a UI-thread task, so Activity.runOnUiThread runs this block at once
        // instead of queuing it.
        _actity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call gets a new local instance, and the listener closure keeps it reachable
                // so onAdReady can call showAd on it.
                final InterstitialAd mInterstitialAd = new InterstitialAd(_actity, adid);
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认插屏ID  2====>" + adid);
                mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认插屏onAdReady");
                        _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_request_success,AdEventConfig.intersititial_request_success);
                        // Shown as soon as it loads, so a showInterstital call leads straight to
                        // display once a fill arrives.
                        mInterstitialAd.showAd();
                        _oppoad.isShowInterstitial = true;


                    }

                    @Override
                    public void onAdClose() {
                        _oppoad.isShowInterstitial = false;
                        JNIHelper.hideNavbar(_actity);
                    }

                    @Override
                    public void onAdShow() {
                        _oppoad.isShowInterstitial = true;

                        _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_show_success,AdEventConfig.intersititial_show_success);

                        // Hides the banner while the interstitial is on screen; the argument
                        // passed is an empty string.
                        _oppoad.hideBanner("");

                    }

                    @Override
                    public void onAdFailed(String msg) {

                        LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认插屏onAdFailed  arg0:" + msg);

                    }

                    @Override
                    public void onAdFailed(int code, String msg) {
                        _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_show_error,AdEventConfig.intersititial_show_error+"code"+code+"msg="+msg);
                        // Tries the next configured id: a failure at index 0 calls
                        // showInterstital(1), which reads the array again.
                        showInterstital(_index + 1);
                    }

                    @Override
                    public void onAdClick() {
                        _oppoad.isShowInterstitial = false;
                        _oppoad._iAdListeners.sendEvent(AdEventConfig.key.intersititial_click_success,AdEventConfig.intersititial_click_success);

                        //广告点击数
                        _oppoad.interstitialcount++;

                    }

                });
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认插屏ID  2====3" + adid);
                // 请求广告
                mInterstitialAd.loadAd();

            }
        });
    }


}
