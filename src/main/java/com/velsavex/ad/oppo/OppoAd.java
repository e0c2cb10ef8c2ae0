/*
 * Bridges the IAd interface to the MobAdManager and GameCenterSDK libraries, routing banner,
 * interstitial, rewarded-video, full-screen-video and splash requests to per-placement ad
 * wrappers, and falling back from one ad kind to another when a kind has no placement left. Setup
 * runs in order: doApplication loads the AdConfig and starts MobAdManager. init, which needs that
 * config and an Activity context, then starts GameCenterSDK, attaches a bottom-aligned banner
 * container and may show the privacy dialog. initNativeBanner and initNativeInterstitial build the
 * placement lists from local JSON config. Most show methods index into a list, post work to the UI
 * thread and move to the next fallback when the index runs past the end, reporting each step
 * through IAdListeners.sendEvent. Shared fields such as full_first_ad and isShowBanner, plus the
 * splash_time timestamp in LocalTools, link the exit, restart, splash and banner flows.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.util.AppUtil;
import com.velsavex.Local.LocalTools;
import com.velsavex.Type.AdType;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdConfig;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;
import com.velsavex.sdk.IAd;
import com.velsavex.sdk.IAdListeners;
import com.velsavex.sdk.ILoginListeners;
import com.velsavex.sdk.IPayListeners;
import com.velsavex.sdk.IShareListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many IAd lifecycle and account hooks below have empty bodies. The working paths are ads, the
 * exit flow, the privacy dialog and the splash on restart.
 */
public class OppoAd implements IAd {

    /**
     * Static handle to the most recent instance, assigned in init, so code outside this class can
     * reach it without holding a reference.
     */
    public static OppoAd instance;

    private String name = "OppoAd";

    /**
     * 渠道配置数据
     */
    private AdConfig adConfig = null;

    /**
     * Cast to Activity throughout (runOnUiThread, addContentView, ad constructors, finish), so the
     * context passed to init must be an Activity.
     */
    public Context _app = null;

    /**
     * Bottom-aligned child of rootContainer. hideBanner and hideDefaultBanner set it INVISIBLE
     * only when it already holds at least one child.
     */
    public RelativeLayout bannerContainer = null;
    private RelativeLayout rootContainer = null;

    /*************************************广告模块*************************************/

    /**
     * 激励视频广告
     */
    private RewardVideoAd mRewardVideoAd = null;

    private BannerAd mBannerAd = null;
    public IAdListeners _iAdListeners = null;

    /**
     * 原生广告集合
     **/
    private List<NativeBannerAdNew> bannerList = null;
    /**
     * Built by initNativeInterstitial. It stays null until then, and showNativeInterstitialAd
     * falls straight to showInterstitialAd while it is null.
     */
    private List<NativeInterstitialAdNew> nativeInterstitialList = null;


    /**
     * 插屏视频广告位
     */
    public InterstitialVideoAd mInterstitialVideoAd = null;
    /**
     * Only read by checkAdIsOverdu for REWARDVIDEO. While it stays 0, that check returns false.
     */
    private long defaultVideoIsReadyTime = 0;//视频广告加载完毕的开始时间
    /**
     * Public so the interstitial-video wrapper can record when its ad became ready.
     * checkAdIsOverdu measures age from it.
     */
    public long interstitialVideoAdReadyTime = 0;//广告加载完毕的开始时间
    /**
     * Seconds an ad may sit loaded before checkAdIsOverdu treats it as stale. With 600, an ad
     * ready 601 s ago is overdue, and one ready exactly 600 s ago is not.
     */
    private long adOverdueTime = 600;//广告加载失效的间隔时间单位（秒）
    public int interstitialcount = 0;

    public int splash_interval_time = 60;

    public boolean preLoadAd = false;//预加载
    public boolean videostate = true;

    public boolean rewardVideoLoadShow = false;
    public boolean isBannerClose = false;

    public boolean bool = false;

    public boolean interstitialVideoAdIsReady = false;
    public boolean insertVideoLoadShow = false;

    public boolean isExitGameFullScreen = false;

    public boolean insertVideoIsPlayIng = false;
    public boolean isShowInterstitial = false;//全屏广告弹出的标志
    public boolean isShowBanner = false;
    /**
     * Same object as this. It is stored so the anonymous Runnables in initRewardVideo can pass the
     * outer instance, since this inside a Runnable means the Runnable.
     */
    private OppoAd _OppoAd = null;
    /**
     * Repeating banner-refresh timer. showBanner creates it at most once while it is null, and
     * hideBanner(String) clears its messages and nulls it so the next showBanner can start a fresh
     * one.
     */
    Handler _handler = null;
    /**
     * Last banner location parsed by showBanner. doRestart re-requests a banner for it, and
     * hideBanner(String) does not reset it.
     */
    String _location = null;
    /**
     * Maps each banner location string to its config object, which holds st_banner_height and
     * st_banner_width. initArrayJsonObject fills it from native_banner_configs.
     */
    Map<String, JSONObject> bannerConfig = new HashMap<>();

    /**
     * Marks which full-screen chain is in progress: "splash", "video", "out" (from gameExit) or
     * empty. The no-data branches of the splash and interstitial-video paths read it to pick the
     * next fallback and clear it so the chain doesn't repeat, and a splash onAdShow() clears it
     * once an ad is shown.
     */
    String full_first_ad = "";

    public OppoAd() {
    }

    /**
     * Built by initInterstitialVideo. While null, showInterstitialVideo shows a native
     * interstitial and builds the list instead of playing.
     */
    List<AutoInterstitialVideoAd> interstitialVideoList = null;

    // 视频规则
    private String REWARD_SCENE_PLAY_COMPLETE_TIPS = "视频播放完成可以获取一次免费复活机会";
    private String REWARD_SCENE_INSTALL_COMPLETE_TIPS = "应用安装完成可以获取一次免费复活机会";
    private String REWARD_SCENE_LAUNCH_APP_TIPS = "应用安装完成点击打开可以获取一次免费复活机会";

    private String mRewardTips = "";
    /**
     * Filled asynchronously by initRewardVideo. It exists but stays empty until the posted
     * Runnables run, so early showRewardVideoAd calls report no video.
     */
    List<AutoRewardVideoAd> rewardVideoList = null;
    /**
     * Created lazily on first use and then reused for every later default banner or interstitial
     * request. Both use placement index 0.
     */
    AutoBannerAd _autoBannerAd = null;
    AutoInterstitalAd _autoInterstitalAd = null;
    /**
     * Must run after doApplication, because adConfig.appSecret is read here and adConfig is only
     * assigned there. It also writes the current time to splash_time, so doRestart shows no splash
     * until splash_interval_time seconds after startup.
     */
    @Override
    public void init(Context context, IPayListeners payListeners, IAdListeners adListeners,
                     IShareListeners shareListeners, ILoginListeners loginListeners) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>init:初始化oppoad");
        _app = context;
        ((Activity)_app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because init may be called from another thread. The
                // Splash is built with the welcome layout and shown with 2000.
                new Splash(_app, R.layout.welcome_layout).show(2000);
            }
        });
        _OppoAd = this;
        instance = this;
        interstitialcount = 0;

        _iAdListeners = adListeners;

        // GameCenterSDK must be initialised before getVerifiedInfo and the later gameExit and
        // showNativeMoreGame calls use GameCenterSDK.getInstance().
        GameCenterSDK.init(adConfig.appSecret, context);
        //判断是否强制实名认证的方法调用
        getVerifiedInfo();
        //获取当前时间 用于计算开屏重新开启时间
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
        // rootContainer is a full-screen overlay added on top of the Activity's existing content.
        // bannerContainer goes inside it so RelativeLayout rules can pin it to the bottom.
        rootContainer = new RelativeLayout(_app);
        bannerContainer = new RelativeLayout(_app);
        RelativeLayout.LayoutParams rootContaineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity) _app).addContentView(rootContainer, rootContaineLayoutParams);


        // WRAP_CONTENT plus ALIGN_PARENT_BOTTOM keeps the banner at the bottom edge, sized by
        // whatever ad view is added into it.
        RelativeLayout.LayoutParams bannerContaineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerContaineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //设置控件在布局底部显示
        bannerContainer.setLayoutParams(bannerContaineLayoutParams);
        rootContainer.addView(bannerContainer);
        // Shows the privacy dialog only when consent has not yet been stored. The dialog is built
        // last, after the containers exist.
        showDialogYsxy();

        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>init:初始化oppoad222222222");
    }

    /**
     * Application-level entry point. It is the only place adConfig is loaded, so it has to precede
     * init. Debug logging in the ad library is turned off through InitParams.
     */
    @Override
    public void doApplication(Context context) {
        adConfig = JNIHelper.getAdConfig(name);
        Log.w(JNIHelper.getSdkConfig().adName, ">>>doApplication--->app_id：" + adConfig.app_id);
        InitParams params = new InitParams.Builder()
                .setDebug(false)
                .build();
        //初始化oppo广告
        MobAdManager.getInstance().init(context, adConfig.app_id, params);
    }

    /**
     * Reads the app_key meta-data from the manifest only to log it. The value is not stored. A
     * missing package is caught and logged.
     */
    @Override
    public void doAttachBaseContext(Context base) {
        try {
            //获取AndroidManifest.xml中配置的app_key
            String app_key = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("app_key");
            Log.w(JNIHelper.getSdkConfig().adName, ">>>doAttachBaseContext:初始化oppoad  app_key : " + app_key);
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
            Log.w(JNIHelper.getSdkConfig().adName, ">>>doAttachBaseContext:初始化oppoad失败");
        }
    }

    @Override
    public void doOnConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnTrimMemory() {

    }

    @Override
    public void doNewIntent(Intent intent) {

    }

    @Override
    public void hideFloatIcon() {

    }

    @Override
    public void showFloatIcon(int x, int y) {

    }

    @Override
    public void doStart() {

    }

    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {
    }

    @Override
    public void doStop() {

    }

    @Override
    public void doDestroy() {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void login() {

    }

    @Override
    public void loginOut() {

    }

    @Override
    public void share() {

    }

    /**
     * 激励视频广告
     */
    @Override
    public void showVideo() {
        // Logs the request event before trying placement 0. showRewardVideoAd reports failure
        // through doFail when no placement is available.
        _iAdListeners.sendEvent(AdEventConfig.key.video_request, AdEventConfig.video_request);
        showRewardVideoAd(0);
    }


    /**
     * 原生banner广告
     */
    @Override
    public void showBanner(String location) {
        // Expects a JSON string with "location" and "isTimeRefresh". Refresh mode comes from local
        // config: with isSceneRefresh every call re-requests an ad, otherwise one internal timer
        // re-requests it every refresh_banner_ad_time seconds. A missing key or bad JSON lands in
        // the catch, which still calls showBan with whatever _location was set.
        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>init:showBanner");
        try {
            JSONObject jsonObject = new JSONObject(location);
            // Stored before the other keys are read, so even if isTimeRefresh is missing the catch
            // block has a location to pass to showBan.
            _location = jsonObject.getString("location");
            boolean isTimeRefresh = jsonObject.getBoolean("isTimeRefresh"); //是否定时器 刷新
            boolean isSceneRefresh = JNIHelper.getLocalConfigBool("isSceneRefresh");//是否自动
            int refresh_banner_ad_time = JNIHelper.getLocalConfigInt("refresh_banner_ad_time");
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "isTimeRefresh=" + isTimeRefresh + "!isSceneRefresh=" + !isSceneRefresh);
            // Example: isTimeRefresh true and isSceneRefresh false means the caller's timer fired
            // while this class runs its own timer, so the call is ignored. Otherwise banners would
            // be requested twice per period.
            if (isTimeRefresh && !isSceneRefresh) {//定时器 刷新
                return;
            }
            // When config says interstitials hide banners and one is showing, the banner is hidden
            // instead of shown.
            if (JNIHelper.getLocalConfigBool("isInterstitalhideBanner") && isShowInterstitial) {
                hideBanner();
                return;
            }

            // 180 x 180 are the defaults. When native_banner_configs exists they are replaced by
            // the per-location values, and a location with no entry makes getInt fail on null,
            // ending in the catch.
            int st_banner_height = 180;
            int st_banner_width = 180;
            if (JNIHelper.isLocalConfigKey("native_banner_configs")) {
                JSONObject nb_jsonObject = bannerConfig.get(_location);
                st_banner_height = nb_jsonObject.getInt("st_banner_height");
                st_banner_width = nb_jsonObject.getInt("st_banner_width");
            }
            // Re-shows already-loaded native banners at the chosen size before a new request is
            // made.
            visibleBanner(st_banner_height, st_banner_width);
            if (isSceneRefresh) {
                showBan(_location);
            } else {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "isShowBanner=" + isShowBanner);
                // Without scene refresh, a new request is made only when isShowBanner is false.
                // The timer handles the later refreshes.
                if (!isShowBanner) {//数据请求后展示
                    showBan(_location);
                }
                LogUtil.debug(JNIHelper.getSdkConfig().adName, "_handler=" + _handler);
                // Only one timer is created. Repeated showBanner calls reuse it, and each tick
                // reads the current _location, so a newer location takes effect on the next tick.
                if (_handler == null) {
                    // The no-argument Handler binds to the calling thread's Looper, so showBanner
                    // has to be called on a thread that has one.
                    _handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            LogUtil.debug(JNIHelper.getSdkConfig().adName, refresh_banner_ad_time + "内部定时器调用:::" + _location);
                            if (JNIHelper.getLocalConfigBool("isInterstitalhideBanner") && isShowInterstitial) {
                            } else {
                                showBan(_location);
                            }
                            // Re-arms itself after each tick, which makes the refresh repeat until
                            // hideBanner(String) removes the messages. Example:
                            // refresh_banner_ad_time 30 gives a 30000 ms delay.
                            _handler.sendEmptyMessageDelayed(0, refresh_banner_ad_time * 1000);
                        }
                    };
                    // First tick. Later ticks are scheduled from handleMessage.
                    _handler.sendEmptyMessageDelayed(0, refresh_banner_ad_time * 1000);
                }

            }


        } catch (Exception e) {
            // Fallback on any parse or lookup failure, so a banner is still attempted.
            showBan(_location);
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showBan >>>> ==========::::" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Chooses between the native banner list and the default AutoBannerAd from banner_first_ad:
     * only "native" takes the native path, and "default", null or any other value uses the default
     * banner. Size lookup works the same way as in showBanner.
     */
    private void showBan(String location) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showBan >>>> showBan::::" + location);
        int st_banner_height = 180;
        int st_banner_width = 180;
        try {

            if (JNIHelper.isLocalConfigKey("native_banner_configs")) {
                JSONObject nb_jsonObject = bannerConfig.get(location);
                st_banner_height = nb_jsonObject.getInt("st_banner_height");
                st_banner_width = nb_jsonObject.getInt("st_banner_width");
            }
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "st_banner_height >>>> ==========::::" + st_banner_height + ";st_banner_width >>>> ==========::::" + st_banner_width);
            String banner_first_ad = JNIHelper.getLocalConfigStr("banner_first_ad");
            // equals is guarded by a null check, so an absent banner_first_ad falls through to the
            // default banner.
            if (banner_first_ad != null && banner_first_ad.equals("native")) {
                showNativeBannerAd(st_banner_height, st_banner_width, 0);
            } else if (banner_first_ad != null && banner_first_ad.equals("default")) {
                showAdBanner();
            } else {
                showAdBanner();
            }
        } catch (Exception e) {
            // A missing location config or any other failure falls back to the native banner at
            // placement 0 with whatever size was set before the failure.
            showNativeBannerAd(st_banner_height, st_banner_width, 0);
            e.printStackTrace();
        }
    }

    //将所有的配置转换为对应的类型
    public void initArrayJsonObject() {
        // Rebuilds the location map from native_banner_configs. Entries with a duplicate location
        // replace earlier ones, and a malformed entry stops the loop and leaves the entries
        // already added.
        try {
            JSONArray jsonArray = JNIHelper.getLocalConfigJSONArray("native_banner_configs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    bannerConfig.put(jsonObject.getString("location"), jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * banner广告
     */
    @Override
    public void hideBanner(String location) {
        // Stops the refresh timer first, so a pending tick can't bring the banner back, then hides
        // every banner. The location argument is only logged.
        try {
            isShowBanner = false;
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "hideBanner >>>> location11111=" + location);
            // removeCallbacksAndMessages(null) clears every pending refresh tick. Nulling the
            // field lets the next showBanner create a fresh timer.
            if (_handler != null) {
                _handler.removeCallbacks(null);
                _handler.removeCallbacksAndMessages(null);
                _handler = null;
            }
            hideBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "JS: 隐藏Banner广告 >>>> location222222=" + location);
    }


    /**
     * 插屏广告
     */
    @Override
    public void showInterstitial() {
        //链接无网络
        if (JNIHelper.isLocalConfigKey("isCheckWifi") && JNIHelper.getLocalConfigBool("isCheckWifi")) {
            // With isCheckWifi enabled and no network, JNIHelper.setNetworkMethod is called before
            // the ad request, and the request still goes ahead.
            if (!JNIHelper.isNetworkAvailable()) {
                JNIHelper.setNetworkMethod();
            }
        }
        // "start_ad" asks for permissions on every interstitial request. The "no_ad" value is
        // handled in showNativeInterstitialAd.
        if (JNIHelper.isLocalConfigKey("checkPermissions")) {
            if ("start_ad".equals(JNIHelper.getLocalConfigStr("checkPermissions"))) {
                checkAndRequestPermissions();
            }
        }
        String intersititial_first_ad = JNIHelper.getLocalConfigStr("intersititial_first_ad");
        // Only "native" starts with the native interstitial list. "default", null or any other
        // value goes to AutoInterstitalAd. Each branch sends its own request event.
        if (intersititial_first_ad != null && intersititial_first_ad.equals("native")) {
            _iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_request, AdEventConfig.native_intersititial_request);
            showNativeInterstitialAd(0);
        } else if (intersititial_first_ad != null && intersititial_first_ad.equals("default")) {
            _iAdListeners.sendEvent(AdEventConfig.key.intersititial_request, AdEventConfig.intersititial_request);
            showInterstitialAd();
        } else {
            _iAdListeners.sendEvent(AdEventConfig.key.intersititial_request, AdEventConfig.intersititial_request);
            showInterstitialAd();
        }
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: ShowInterstitial >>>> 调用插屏广告" + JNIHelper.isNetworkAvailable());
    }

    /**
     * Passes straight to GameCenterSDK.jumpLeisureSubject and needs GameCenterSDK initialised by
     * init.
     */
    @Override
    public void showNativeMoreGame() {

        GameCenterSDK.getInstance().jumpLeisureSubject();
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: showMoreGame >>>> 调用原生更多游戏");
    }

    /**
     * Opens a fixed market details URI with ACTION_VIEW. If nothing on the device handles the
     * market scheme, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    @Override
    public void gotoYSIntent() {
        Uri uri = Uri.parse("market://details?id=" + "com.velsavex.hpryxscj.nearme.gamecenter");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        _app.startActivity(intent);
    }

    /**
     * Opens a fixed hap URI with ACTION_VIEW. It has the same unhandled-scheme behaviour as
     * gotoYSIntent.
     */
    @Override
    public void gotoMiniGameIntent() {
        //小游戏跳转路径
        Uri uri = Uri.parse("hap://game/com.velsavex.hcxssfr.kyx.nearme.gamecenter");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        _app.startActivity(intent);
    }

    /**
     * Unlike showDialogYsxy, this shows the dialog even when consent was already stored.
     */
    @Override
    public void showPrivacyAgreement() {
        ysxy();
    }

    /**
     * Hands the exit flow to GameCenterSDK.onExit, whose callback kills the process. It then shows
     * an extra full-screen ad picked by the integer exit_ad config.
     */
    @Override
    public void gameExit() {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>:点击游戏退出");
        _iAdListeners.sendEvent(AdEventConfig.key.game_exit_show, AdEventConfig.game_exit_show);
        try {
            // The callback sends game_exit_click before exitGameProcess so the event is dispatched
            // before the process ends.
            GameCenterSDK.getInstance().onExit((Activity) _app, new GameExitCallback() {
                @Override
                public void exitGame() {
                    LogUtil.debug(name, ">>>>:杀死进程退出游戏");
                    _iAdListeners.sendEvent(AdEventConfig.key.game_exit_click, AdEventConfig.game_exit_click);
                    AppUtil.exitGameProcess(_app);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // No exit_ad key means no extra ad is shown.
            if (!JNIHelper.localConfigIsNull("exit_ad")) {
                // Resetting splash_time stops doRestart from adding a splash right after this exit
                // ad.
                LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
                int exit_type = JNIHelper.getLocalConfigInt("exit_ad");
                // 1 plays an interstitial video, 2 runs the interstitial path, 3 shows a splash in
                // the configured orientation. Any other value shows nothing.
                switch (exit_type) {
                    case 1:
                        LogUtil.debug(name, ">>>>:退出游戏强弹视频");
                        // "out" makes the no-data branches of the video and splash paths go to the
                        // next fallback instead of stopping.
                        full_first_ad = "out";
                        showInterstitialVideo(0);
                        break;
                    case 2:
                        LogUtil.debug(name, ">>>>:退出游戏强弹插屏");
                        showInterstitial();
                        break;
                    case 3:
                        LogUtil.debug(name, ">>>>:退出游戏强弹开屏");
                        full_first_ad = "out";
                        // screenOrientation is compared as "portrait". Any other value uses the
                        // landscape splash.
                        if (JNIHelper.getSdkConfig().screenOrientation.equals("portrait")) {
                            portraitSplashAd(0);
                        } else {
                            landscapeSplashAd(0);
                        }
                        break;
                }
            }
            // Blocks the calling thread for one second after the ad request is issued.
            Thread.sleep(1000);
        } catch (Exception e) {
            // If any step above throws, the exit flow is requested again with a callback that only
            // exits, so exit still works without the ad.
            GameCenterSDK.getInstance().onExit((Activity) _app, new GameExitCallback() {
                @Override
                public void exitGame() {
                    LogUtil.debug(name, ">>>>:杀死进程退出游戏");
                    AppUtil.exitGameProcess(_app);
                }
            });
        }

    }

    /**
     * Plays the placement at index when it exists. Otherwise the marker decides: "video" or "out"
     * moves on to the native interstitial, and an empty marker only reports no data.
     */
    public void showInterstitialVideo(int index) {
        try {
            _iAdListeners.sendEvent(AdEventConfig.key.intersititial_request, AdEventConfig.intersititial_request);
            // While the list has never been built, a native interstitial is shown right away and
            // the list is built for the next call.
            if (interstitialVideoList != null) {
                ((Activity) _app).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The size check is repeated inside the Runnable because the list may
                        // change between posting and running.
                        if (interstitialVideoList != null && interstitialVideoList.size() > index) {
                            interstitialVideoList.get(index).playVideo();
                        } else {
                            // The marker is cleared before the fallback so a second no-data result
                            // doesn't chain again.
                            if (full_first_ad.equals("video")) {
                                full_first_ad = "";
                                showNativeInterstitialAd(0);
                            } else if (full_first_ad.equals("out")) {
                                full_first_ad = "";
                                showNativeInterstitialAd(0);
                            }
                            _iAdListeners.sendEvent(AdEventConfig.key.intersititial_video_no_data, AdEventConfig.intersititial_video_no_data);
                        }
                    }
                });
            } else {
                showNativeInterstitialAd(0);
                initInterstitialVideo();
            }
        } catch (Exception e) {
            showNativeInterstitialAd(0);
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier list with a new one, one AutoInterstitialVideoAd per id in
     * unified_intersititial_video_pos_id, each given its position as index. A missing key leaves
     * an empty list.
     */
    public void initInterstitialVideo() {
        try {
            interstitialVideoList = new ArrayList<AutoInterstitialVideoAd>();
            JSONArray unified_intersititial_video_pos_id = JNIHelper.getLocalConfigJSONArray("unified_intersititial_video_pos_id");
            if (unified_intersititial_video_pos_id != null) {
                for (int i = 0; i < unified_intersititial_video_pos_id.length(); i++) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "全屏视频 :" + (String) unified_intersititial_video_pos_id.get(i));
                    AutoInterstitialVideoAd av = new AutoInterstitialVideoAd((Activity) _app, this, (String) unified_intersititial_video_pos_id.get(i), i);
                    interstitialVideoList.add(av);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 激励视频
     */
    public void showRewardVideoAd(int index) {
        // Plays the placement at index, or calls doFail("Video", ...) when the list is null or too
        // short. Only the on-UI-thread branch also sends video_no_data.
        if (rewardVideoList != null) {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // nativeInterstitialList.size() is logged here. If the native interstitial list has not been
                    // built, this throws on the UI thread.
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, index + ":Native: 激励视频 >>>> showRewardVideoAd " + nativeInterstitialList.size());
                    // With index 0 and an empty list, for example before initRewardVideo's delayed
                    // Runnables have run, this falls through to doFail.
                    if (rewardVideoList != null && rewardVideoList.size() > index) {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, index + "Native: 激励视频 " );
                        rewardVideoList.get(index).playVideo();
                    } else {
                        _iAdListeners.doFail("Video", "暂无视频广告");
                        _iAdListeners.sendEvent(AdEventConfig.key.video_no_data, AdEventConfig.video_no_data);
                    }
                }
            });

        } else {
            _iAdListeners.doFail("Video", "暂无视频广告");
        }

    }

    /**
     * Replaces rewardVideoList at once, then adds one AutoRewardVideoAd per video_pos_id entry
     * after polling_interval_time milliseconds.
     */
    public void initRewardVideo() {
        try {
            rewardVideoList = new ArrayList<AutoRewardVideoAd>();
            JSONArray video_pos_id = JNIHelper.getLocalConfigJSONArray("video_pos_id");
            if (video_pos_id != null) {
                for (int i = 0; i < video_pos_id.length(); i++) {
                    // Copied to an effectively final local because the anonymous Runnable can't
                    // capture the changing loop variable.
                    int finalI = i;
                    // Every entry is posted with the same delay, so all of them are created
                    // together once it elapses rather than one after another. They run on the
                    // calling thread's Looper in posting order, which keeps list positions
                    // matching id positions.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "激励视频 :" + (String) video_pos_id.get(finalI));
                                AutoRewardVideoAd av = new AutoRewardVideoAd((Activity) _app, _OppoAd, (String) video_pos_id.get(finalI), finalI);
                                rewardVideoList.add(av);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, JNIHelper.getLocalConfigInt("polling_interval_time"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 原生插屏广告
     **/
    @Override
    public void initNativeInterstitial() {
        // Replaces the list with one NativeInterstitialAdNew per id in
        // native_intersititial_pos_id, each given its position. A bad entry stops the loop and
        // keeps the ads already added.
        try {
            nativeInterstitialList = new ArrayList<>();
            JSONArray native_intersititial_pos_id = JNIHelper.getLocalConfigJSONArray("native_intersititial_pos_id");
            if (native_intersititial_pos_id != null) {
                for (int i = 0; i < native_intersititial_pos_id.length(); i++) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生插屏ID :" + (String) native_intersititial_pos_id.get(i));
                    NativeInterstitialAdNew nian = new NativeInterstitialAdNew(this, (Activity) _app, (String) native_intersititial_pos_id.get(i), i);
                    nativeInterstitialList.add(nian);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With preloading on, any wrapper already holding a loaded ad (isSuccess) is shown first.
     * Otherwise the wrapper at index loads and shows. Past the end, the default interstitial is
     * used.
     */
    public void showNativeInterstitialAd(int index) {
        if (nativeInterstitialList != null) {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, index + ":Native: 插屏 >>>> showNativeInterstitialAd " + nativeInterstitialList.size());
                    // Scans the whole list, not just index, and shows the first ready ad it finds,
                    // then returns.
                    if (preLoadAd) {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: 插屏  1");
                        for (NativeInterstitialAdNew nian : nativeInterstitialList) {
                            if (nian.isSuccess) {
                                LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: 插屏 >>>>缓存中有广告，直接显示！");
                                nian.showNativeAd();
                                return;
                            }
                        }
                    }

                    // Example: with two ids, index 2 fails this check and moves on to the default
                    // AutoInterstitalAd.
                    if (nativeInterstitialList != null && nativeInterstitialList.size() > index) {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "Native: 插屏  2");
                        nativeInterstitialList.get(index).loadNativeAd();
                    } else {
                        //配置"checkPermissions" : "no_ad" 时，在没有原生插屏广告位的情况下请求相应权限
                        if (JNIHelper.isLocalConfigKey("checkPermissions")) {
                            if ("no_ad".equals(JNIHelper.getLocalConfigStr("checkPermissions"))) {
                                checkAndRequestPermissions();
                            }
                        }
                        // Reports no native data before falling back, so the event comes first,
                        // then the default interstitial request.
                        _iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_no_data, AdEventConfig.native_intersititial_no_data);
                        showInterstitialAd();
                    }
                }
            });


        } else {
            // The list was never built, so the native step is skipped entirely.
            showInterstitialAd();
        }
    }

    /**
     * Apart from the native banner list, this also builds the location map, the reward-video list
     * and the interstitial-video list, so it is the setup call those paths depend on.
     */
    @Override
    public void initNativeBanner() {
        try {
            bannerList = new ArrayList<>();
            JSONArray native_banner_pos_id = JNIHelper.getLocalConfigJSONArray("native_banner_pos_id");
            if (native_banner_pos_id != null) {
                for (int i = 0; i < native_banner_pos_id.length(); i++) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生bannerID :" + (String) native_banner_pos_id.get(i));
                    // Every banner wrapper is created with 180 and its list position. The
                    // per-location size is passed later when it loads or shows.
                    NativeBannerAdNew nban = new NativeBannerAdNew(this, (Activity) _app, (String) native_banner_pos_id.get(i), 180, i);
                    bannerList.add(nban);
                }
            }
            // These run after the banner loop. An exception while building banners skips all
            // three.
            initArrayJsonObject();
            initRewardVideo();
            initInterstitialVideo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the native banner at index with the given size. A missing index sends
     * native_banner_no_data and falls back to the default banner, and a null list goes straight to
     * the default banner.
     */
    public void showNativeBannerAd(int banner_show_height, int banner_show_width, int index) {
        try {
            if (bannerList != null) {
                LogUtil.debug(JNIHelper.getSdkConfig().adName, bannerList.size() + "showNativeBannerAd >>>>>>>>>>" + index);
                ((Activity) _app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the list can be replaced between
                        // posting and running.
                        if (bannerList != null && bannerList.size() > index) {
                            bannerList.get(index).loadNativeAd(banner_show_height, banner_show_width);
                        } else {
                            _iAdListeners.sendEvent(AdEventConfig.key.native_banner_no_data, AdEventConfig.native_banner_no_data);
                            showAdBanner();
                        }
                    }
                });


            } else {
                showAdBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides native banners first so two banners never show at once, then reuses one AutoBannerAd
     * at placement 0.
     */
    public void showAdBanner() {
        try {
            hideBanner();
            if (_autoBannerAd == null) {
                _autoBannerAd = new AutoBannerAd((Activity) _app, this, 0);
            }
            _autoBannerAd.showBanner(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides every native banner. The container is made INVISIBLE only if it holds a view, so an
     * empty container is left as it is. The refresh timer and isShowBanner are not touched here.
     */
    public void hideBanner() {
        try {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerList != null) {
                        for (int i = 0; i < bannerList.size(); i++) {
                            bannerList.get(i).hideNativeAd();
                        }
                    }
                    if (bannerContainer != null) {
                        if (bannerContainer.getChildCount() > 0) {
                            bannerContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-shows every native banner wrapper at the given size. It makes no new request and doesn't
     * change bannerContainer visibility.
     */
    public void visibleBanner(int banner_show_height, int banner_show_width) {
        try {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerList != null) {
                        for (int i = 0; i < bannerList.size(); i++) {
                            bannerList.get(i).showNativeAd(banner_show_height, banner_show_width);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides only the container that holds the default banner and leaves native banner wrappers
     * alone.
     */
    public void hideDefaultBanner() {
        try {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerContainer != null) {
                        if (bannerContainer.getChildCount() > 0) {
                            bannerContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called off the UI thread by some paths. Native banners are hidden before the shared
     * AutoInterstitalAd shows placement 0.
     */
    public void showInterstitialAd() {
        Log.i("JNIHelper", "showBanner: ");
        hideBanner();
        if (_autoInterstitalAd == null) {
            _autoInterstitalAd = new AutoInterstitalAd((Activity) _app, this, 0);
        }
        _autoInterstitalAd.showInterstital(0);
    }


    /**
     * Does nothing unless preLoadAd is on. Otherwise it marks the wrapper at IDIndex as a preload
     * and starts loading it, so showNativeInterstitialAd can later find it ready. An out-of-range
     * index is ignored.
     */
    public void preLoadNativeIntersitialAd(int IDIndex) {
        if (!preLoadAd) {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, "===============服务器未开启预加载===============");
            return;
        }
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "===============preLoadNativeIntersitialAd===============" + "IDIndex=" + IDIndex);
        if (nativeInterstitialList != null && nativeInterstitialList.size() > IDIndex) {
            NativeInterstitialAdNew nian = nativeInterstitialList.get(IDIndex);
            nian.isPreLoad = true;
            nian.loadNativeAd();
        }

    }

    /**
     * Accumulates the permissions found missing. It is turned into an array for one request.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Request code passed to requestPermissions. The result is delivered to the Activity's
     * onRequestPermissionsResult with this code.
     */
    public final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * Checks five permissions one by one and adds each one not yet granted. Nothing is requested
     * when all are granted.
     */
    private void checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(_app, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.READ_PHONE_STATE");
        }
        if (ActivityCompat.checkSelfPermission(_app, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(_app, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.INTERNET");
        }
        if (ActivityCompat.checkSelfPermission(_app, "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.WRITE_CALENDAR");
        }
        if (ActivityCompat.checkSelfPermission(_app, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.ACCESS_FINE_LOCATION");
        }
        // A single requestPermissions call covers every missing permission, so the user sees one
        // system prompt sequence.
        if (mNeedRequestPMSList.size() != 0) {
            String[] PMSArray = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(PMSArray);
            ActivityCompat.requestPermissions((Activity) _app, PMSArray, REQUEST_PERMISSIONS_CODE);
        }
    }


    /**
     * 开屏广告
     **/
    private SplashAd portraitSplash = null;
    /**
     * Holds the live splash so its listener can destroy it on dismiss or failure. Each call
     * replaces it.
     */
    private LandSplashAd landscapeSplash = null;

    /**
     * Tries splash_pos_id[index]. On failure the listener retries index + 1, and once the index
     * passes the end it follows full_first_ad: "splash" goes to the native interstitial, "out"
     * goes to the interstitial video. Example: with two ids that both fail, index 2 reaches the
     * fallback.
     */
    private void portraitSplashAd(int index) {
        try {
            JSONArray splash_pos_id = JNIHelper.getLocalConfigJSONArray("splash_pos_id");
            LogUtil.debug(JNIHelper.getSdkConfig().adName, index + ":Native: 开屏广告 >>>> showNativeInterstitialAd " + (splash_pos_id != null ? splash_pos_id.length() : 0));
            // A missing splash_pos_id key counts as zero ids and goes straight to the fallback
            // branch.
            if (splash_pos_id != null && splash_pos_id.length() > index) {
                String finalSplash_pos_id = (String) splash_pos_id.get(index);
                Log.d("doRestart", "doRestart:>>>>解锁开屏 splash_pos_id：" + finalSplash_pos_id);
                // The fetch timeout is 3000 ms. The title is the app label from getAppName, or
                // empty when it can't be read.
                SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(3000)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName(_app)) //设置app名称
                        .setDesc("超好玩的游戏") //设置app的描述
                        .build();
                // Constructing the SplashAd with the Activity, id, listener and params is what
                // requests the ad. No separate show call follows.
                portraitSplash = new SplashAd((Activity) _app, finalSplash_pos_id, new ISplashAdListener() {
                    @Override
                    public void onAdShow() {
                        //广告曝光
                        full_first_ad = "";
                    }

                    @Override
                    public void onAdShow(String s) {
                        //广告曝光
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_show_success, AdEventConfig.jiesuo_splash_show_success);
                    }

                    // Destroy and null the ad after it closes so the next splash starts with a
                    // fresh instance.
                    @Override
                    public void onAdDismissed() {
                        //广告关闭响应
                        if (portraitSplash != null) {
                            portraitSplash.destroyAd();
                            portraitSplash = null;
                        }
                    }

                    @Override
                    public void onAdClick() {
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_click_success, AdEventConfig.jiesuo_splash_click_success);
                    }

                    // This overload destroys the current ad and retries the next id, which
                    // advances the chain.
                    @Override
                    public void onAdFailed(String msg) {
                        if (portraitSplash != null) {
                            portraitSplash.destroyAd();
                            portraitSplash = null;
                        }
                        portraitSplashAd(index + 1);
                    }

                    // This overload only reports the error with the id, code and message. It
                    // doesn't retry.
                    @Override
                    public void onAdFailed(int code, String msg) {
                        //失败
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_show_error, AdEventConfig.jiesuo_splash_show_error + "开屏ID" + finalSplash_pos_id + "code=" + code + "msg=" + msg);
                    }
                }, splashAdParams);
            } else {
                //若是展示失败，直接展示插屏广告

                if (full_first_ad.equals("splash")) {
                    full_first_ad = "";
                    showNativeInterstitialAd(0);
                } else if (full_first_ad.equals("out")) {
                    full_first_ad = "";
                    showInterstitialVideo(0);
                }
                // Sent on every pass through the no-data branch, whether or not a fallback was
                // chosen.
                _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_no_data, AdEventConfig.jiesuo_splash_no_data);
            }
        } catch (Exception e) {
            // Any exception while building the splash falls back to the native interstitial at
            // placement 0.
            showNativeInterstitialAd(0);
        }
    }

    /**
     * Same chain as portraitSplashAd, built on LandSplashAd with a different description text.
     */
    private void landscapeSplashAd(int index) {
        try {
            JSONArray splash_pos_id = JNIHelper.getLocalConfigJSONArray("splash_pos_id");
            LogUtil.debug(JNIHelper.getSdkConfig().adName, index + ":Native: 开屏广告 >>>> showNativeInterstitialAd " + (splash_pos_id != null ? splash_pos_id.length() : 0));
            if (splash_pos_id != null && splash_pos_id.length() > index) {
                String finalSplash_pos_id = (String) splash_pos_id.get(index);
                Log.d("doRestart", "doRestart:>>>>解锁开屏 adConfig.splash_pos_id：" + finalSplash_pos_id);
                SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(3000)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName(_app)) //设置app名称
                        .setDesc("最好玩的超休闲游戏") //设置app的描述
                        .build();
                landscapeSplash = new LandSplashAd((Activity) _app, finalSplash_pos_id, new ISplashAdListener() {
                    @Override
                    public void onAdShow() {
                        //广告曝光
                        full_first_ad = "";
                    }

                    @Override
                    public void onAdShow(String s) {
                        //广告曝光
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_show_success, AdEventConfig.jiesuo_splash_show_success);
                    }

                    @Override
                    public void onAdDismissed() {
                        //广告关闭响应
                        if (landscapeSplash != null) {
                            landscapeSplash.destroyAd();
                            landscapeSplash = null;
                        }
                    }

                    @Override
                    public void onAdClick() {
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_click_success, AdEventConfig.jiesuo_splash_click_success);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        if (landscapeSplash != null) {
                            landscapeSplash.destroyAd();
                            landscapeSplash = null;
                        }
                        landscapeSplashAd(index + 1);
                    }

                    @Override
                    public void onAdFailed(int code, String msg) {
                        //失败
                        _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_show_error, AdEventConfig.jiesuo_splash_show_error + "开屏ID" + finalSplash_pos_id + "code=" + code + "msg=" + msg);
                    }
                }, splashAdParams);
            } else {
                //若是展示失败，直接展示插屏广告
                if (full_first_ad.equals("splash")) {
                    full_first_ad = "";
                    showNativeInterstitialAd(0);
                } else if (full_first_ad.equals("out")) {
                    full_first_ad = "";
                    showInterstitialVideo(0);
                }
                _iAdListeners.sendEvent(AdEventConfig.key.jiesuo_splash_no_data, AdEventConfig.jiesuo_splash_no_data);
            }
        } catch (Exception e) {
            showNativeInterstitialAd(0);
        }
    }

    /**
     * Runs when the game comes back to the foreground. It re-requests the last banner, then shows
     * a splash if enough time has passed since the last one.
     */
    @Override
    public void doRestart() {
        try {
            // Only after showBanner has recorded a location. Any exception here is logged so the
            // splash check below still runs.
            if (_location != null) {
                showBan(_location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set by init, gameExit and each splash shown here, so the interval is measured from
        // whichever happened last.
        Long splash_time = LocalTools.getLocalDataLong("splash_time");//开屏 时间戳
        try {
            // A missing or unreadable key falls back to 60 seconds.
            splash_interval_time = JNIHelper.getLocalConfigInt("splash_interval_time");
        } catch (Exception e) {
            splash_interval_time = 60;
            e.printStackTrace();
        }
        Log.i("doRestart", (System.currentTimeMillis() - splash_time) + "doRestart: " + JNIHelper.getLocalConfigBool("isSplash"));
        // Example: splash_interval_time 60 and 75000 ms elapsed gives 75 >= 60, so with isSplash
        // true a splash is shown. An interval of 0 or less turns the splash off.
        if ((splash_interval_time > 0 && ((System.currentTimeMillis() - splash_time) / 1000 >= splash_interval_time)) && JNIHelper.getLocalConfigBool("isSplash")) {
            // Stamped before the splash is requested, so another restart inside the interval
            // doesn't trigger a second one.
            LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis());
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (JNIHelper.getSdkConfig().screenOrientation.equals("portrait")) {
                                portraitSplashAd(0);
                            } else {
                                landscapeSplashAd(0);
                            }
                        }
                    };
                    // The splash request is posted 10 ms later through a Handler on the UI
                    // thread's Looper instead of running inside the runOnUiThread callback.
                    new android.os.Handler().postDelayed(runnable, 10);
                }
            });


        }
    }

    /**
     * 展示隐私协议对话框
     */

    AlertDialog alertd = null;

    /**
     * Shows the dialog only when the stored "ysxy" value is not "true". Agreeing stores "true", so
     * later launches skip it.
     */
    public void showDialogYsxy() {

        Log.w(JNIHelper.getSdkConfig().adName, "showDialogYsxy: " + LocalTools.getLocalDataStr("ysxy").equals("true"));
        if (!LocalTools.getLocalDataStr("ysxy").equals("true")) {
            ysxy();
        }
    }

    /**
     * Builds the consent dialog from ysxy_layout. text5 opens WebActivity, dialog_no finishes the
     * Activity, dialog_yes stores consent and dismisses.
     */
    private void ysxy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_app);
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = ((Activity) _app).getLayoutInflater().inflate(R.layout.ysxy_layout, null);
        TextView text5 = view.findViewById(R.id.text5);
        text5.setClickable(true);
        // Opens WebActivity on top of the dialog. The dialog stays open behind it.
        text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(_app, WebActivity.class);
                _app.startActivity(intent);
                Log.w(JNIHelper.getSdkConfig().adName, "showDialogYsxy: 查看隐私政策 ");
            }
        });

        TextView noButton = view.findViewById(R.id.dialog_no);
        noButton.setClickable(true);
        // Finishing the Activity is how a refusal ends the game. Nothing is stored, so the dialog
        // appears again next launch.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(JNIHelper.getSdkConfig().adName, "showDialogYsxy: 不同意隐私政策 退出游戏 ");
                ((Activity) _app).finish();
            }
        });

        Button yesButton = view.findViewById(R.id.dialog_yes);
        // Consent is written before the dialog is dismissed, so it survives even if dismissal
        // fails.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTools.setLocalDataStr("ysxy", "true");
                if (alertd != null) {
                    alertd.dismiss();
                }
                Log.w(JNIHelper.getSdkConfig().adName, "showDialogYsxy: 同意隐私政策继续游戏 ");
            }
        });

        // 设置我们自己定义的布局文件作为弹出框的Content
        builder.setView(view);
        // Kept in alertd so the yes handler can dismiss it. A second ysxy call replaces the
        // reference.
        alertd = builder.show();
    }

    /**
     * 获取实名认证信息
     **/
    private void getVerifiedInfo() {

        // Asks GameCenterSDK for verified-identity info. Success carries an age as text and gets a
        // toast. On failure, code 1012 lets play continue, 1013 exits the process, and any other
        // code is ignored.
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {

                try {
                    // A non-numeric result makes parseInt throw. It is logged and no toast is
                    // shown.
                    int age = Integer.parseInt(resultMsg);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>实名认证防成谜:  age：" + age);
                    // 17 shows the under-age toast, and 18 or more shows the adult toast.
                    if (age < 18) {
                        JNIHelper.showToast("已实名但未成年");
                    } else {
                        JNIHelper.showToast("已实名且已成年，尽情玩游戏吧~");
                    }
                } catch (Exception r) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>年龄解析失败");
                    r.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Only these two codes are handled. Any other failure code leaves the game running
                // without a log line.
                if (resultCode == 1012) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>防沉迷认证失败还可以继续游戏：   resultMsg：" + resultMsg + "   resultCode:" + resultCode);
                    //继续游戏
                } else if (resultCode == 1013) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>防沉迷认证失败退出游戏：   resultMsg：" + resultMsg + "   resultCode:" + resultCode);
                    AppUtil.exitGameProcess(_app);
                    //退出游戏
                }
            }
        });
    }

    /**
     * Returns the app label used as the splash title, or "" for a null context or any failure.
     */
    public String getAppName(Context context) {
        if (context == null)
            return "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the label is a literal string rather than a resource. getString
            // then throws, and the catch returns "".
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Only REWARDVIDEO and INSERTVIDEO are measured. Other types, and a ready time of 0, return
     * false. Otherwise the ad is overdue when more than adOverdueTime seconds have passed since it
     * became ready.
     */
    public boolean checkAdIsOverdu(AdType.YzAdType typeId) {
        boolean isOvedue = true;
        long nowTime = 0;
        switch (typeId) {
            case REWARDVIDEO://激励视频
                nowTime = defaultVideoIsReadyTime;
                break;
            case INSERTVIDEO://插屏视频
                nowTime = interstitialVideoAdReadyTime;
                break;
        }
        // A ready time of 0 means nothing has been recorded yet, which is reported as not overdue
        // instead of as a very old ad.
        if (nowTime < 1) {
            return false;
        }
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "间隔时间>>>>>>>>>>" + getNowTimeInterval(nowTime));
        // Strictly greater than: 600 seconds is still valid and 601 is overdue.
        if (getNowTimeInterval(nowTime) > adOverdueTime) {
            isOvedue = true;
        } else {
            isOvedue = false;
        }
        return isOvedue;
    }

    /**
     * 获取现在时间得出间隔时间（单位：S）
     */
    private long getNowTimeInterval(long startTime) {
        // Integer division truncates, so an elapsed 1999 in the clock's units gives 1.
        // JNIHelper.getNowTime and the stored ready time must use the same clock.
        return (JNIHelper.getNowTime() - startTime) / 1000;
    }
}
