/*
 * Loads OPPO banner ads into OppoAd's shared bannerContainer, walking a configured array of banner
 * position ids. showBanner(i) looks up the id at index i and queues two UI-thread tasks: the first
 * shows the container again when it already holds a view, and the second calls createBanner.
 * createBanner replaces any previous banner, aligns the new view to the bottom and starts the
 * load. A coded load failure calls showBanner with the next index, so the ids are tried in order
 * until one loads or the array runs out, at which point isShowBanner is set false. Listener
 * callbacks report progress by updating OppoAd flags and sending events through its _iAdListeners.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoBannerAd {
    private int _index = 0; // 广告位数组下标
    private OppoAd _oppoad = null;
    private Activity _actity = null;
    /**
     * The banner currently attached to bannerContainer; it stays null until the first createBanner
     * call and is replaced on every later call.
     */
    BannerAd mBannerAd = null;

    public AutoBannerAd(Activity actity, OppoAd oppoAd, int index) {
        _index = index;
        _actity = actity;
        _oppoad = oppoAd;
    }

    public void showBanner(int i) {
        _index = i;
        try {
            JSONArray posIds = JNIHelper.getLocalConfigJSONArray("banner_pos_id");


            LogUtil.debug(JNIHelper.getSdkConfig().adName,  i + ":Native: Banner广告 >>>> banner_pos_id " + (posIds != null ? posIds.length() : 0));
            // An index at or past the end, or a missing array, ends the fallback chain. With two
            // ids, a failing showBanner(0) leads to showBanner(1), and a failure there leads to
            // showBanner(2), which lands in the else branch.
            if (posIds != null && posIds.length() > i) {
                // A non-string entry throws ClassCastException here, which the empty catch below
                // swallows, so nothing is shown and isShowBanner is left as it was.
                String banner_pos_id = (String) posIds.get(i);
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  "doRestart:>>>>Banner广告 banner_pos_id：" + banner_pos_id);
                _actity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (_oppoad.bannerContainer != null && _oppoad.bannerContainer.getChildCount() > 0) {
                            //广告显示
                            _oppoad.bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Posted after the visibility task, so both run on the UI thread in that order and
                // the visibility check sees the container before the new view is added.
                _actity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            createBanner(banner_pos_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                _oppoad.isShowBanner = false;

            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run on the UI thread because it adds a view to bannerContainer; each call destroys the
     * previous mBannerAd and removes its view before it adds the new one.
     */
    public void createBanner(String banner_pos_id) throws JSONException {
        if (mBannerAd != null) {
            // The old view is detached before its ad is destroyed and before the new view is
            // added, so this instance keeps at most one banner in the container.
            _oppoad.bannerContainer.removeView(mBannerAd.getAdView());
            mBannerAd.destroyAd();
        }
        //Banner广告id
        mBannerAd = new BannerAd(_actity, banner_pos_id);

        LogUtil.debug(JNIHelper.getSdkConfig().adName,  _index + ":Banner广告 >>>> banner_pos_id " + banner_pos_id);

        mBannerAd.setAdListener(new IBannerAdListener() {

            @Override
            public void onAdFailed(String msg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  _index + ":Banner广告 2222222 onAdFailed " + msg);
                _oppoad.isShowBanner = false;
            }

            @Override
            public void onAdFailed(int code, String msg) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  _index + ":Banner广告 >>>> onAdFailed " + msg);
                _oppoad.isShowBanner = false;
                // Falls back to the next configured id; if no id is left, showBanner sets
                // isShowBanner false.
                showBanner(_index + 1);

                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.banner_show_error,AdEventConfig.banner_show_error+"code"+code+"msg"+msg);

            }

            @Override
            public void onAdShow() {
                _oppoad.isShowBanner = true;
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.banner_show_success, AdEventConfig.banner_show_success);

            }

            @Override
            public void onAdReady() {

                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.banner_request_success,AdEventConfig.banner_request_success);
            }

            @Override
            public void onAdClick() {
                _oppoad.isShowBanner = false;
                _oppoad._iAdListeners.sendEvent(AdEventConfig.key.banner_click_success,AdEventConfig.banner_click_success);
            }

            @Override
            public void onAdClose() {
                _oppoad.isShowBanner = false;
                _oppoad.isBannerClose = true;
                LogUtil.debug(JNIHelper.getSdkConfig().adName,  "默认banner  onAdClose ");
            }
        });
        View adView = mBannerAd.getAdView();
        if (adView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _oppoad.bannerContainer.addView(adView, layoutParams);
        }
        //请求广告
        mBannerAd.loadAd();
    }
}
