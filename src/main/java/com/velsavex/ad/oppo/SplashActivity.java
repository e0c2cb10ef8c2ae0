/*
 * Shows a splash ad at launch, then opens the main activity named in the ad config. onCreate picks
 * a route from the show_splash_check_permissions flag. One route asks for permissions and then
 * initialises the SDK; the other initialises first and falls back to the permission flow if that
 * fails. Both routes end in fetchSplashAd(0), which rereads the config and loads the ad id at an
 * index of a JSON array, portrait or landscape by the configured orientation. Ad callbacks drive
 * the rest: a failure tries the next index, and a dismissal leaves through next(), timed with
 * onResume and onPause.
 */
package com.velsavex.ad.oppo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdConfig;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.AdParamUtil;
import com.velsavex.jni.JNIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ad it creates gets this activity as its ISplashAdListener, so the SDK reports show, click,
 * failure and dismissal back here.
 */
public class SplashActivity extends Activity implements ISplashAdListener {

    /**
     * Ad settings looked up through JNIHelper in onCreate: app_id feeds SDK init, splash_pos_id
     * holds the id array and may be replaced from config in fetchSplashAd, and mainClass is where
     * every exit path goes.
     */
    private AdConfig adConfig  = null;
    private SplashAd mSplashAd;

    /**
     * Tags the runtime permission request so onRequestPermissionsResult reacts only to it; the
     * same code is passed when that method is called directly with nothing to ask for.
     */
    private final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * Fetch timeout handed to SplashAdParams for both the portrait and the landscape ad.
     */
    private final int FETCH_TIME_OUT=5000;


    /**
     * 待申请的权限列表
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * Handshake flag for next(): true while the activity is resumed, false while paused. A
     * dismissal while resumed leaves at once; a dismissal while paused only sets it, and onResume
     * then finishes the jump.
     */
    private boolean mCanJump = false;
    /**
     * True only on the direct path, which show_splash_check_permissions turns on. The first ad
     * failure on that path retries through the permission flow, and later failures step to the
     * next ad id.
     */
    private boolean yloadSplash = true;
    /**
     * Set once an ad has shown; after that, fetchSplashAd opens the main activity instead of
     * loading another ad.
     */
    private boolean isShowSplash = false;

    private Activity _activity = null;
    /**
     * Last value read from the show_splash config flag; forced to true when the config cannot be
     * read.
     */
    private boolean show_splash = true;
    /**
     * Index into the id array of the ad being loaded; onAdFailed adds one to it to try the next
     * id.
     */
    private int _index = 0;
     /**
      * Kept only so onDestroy can release whichever ad object was created.
      */
     private SplashAd   portraitSplash= null;
     private LandSplashAd landscapeSplash = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        _activity = this;
        isShowSplash = false;
        AdParamUtil.initAdConfig(this);
        // On API 28 and above, lets the window extend into the display cutout on the short edges,
        // so the full-screen splash also covers the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        JNIHelper.hideNavbar(this);
         LogUtil.debug(JNIHelper.getSdkConfig().adName, "<<<<SplashActivity:初始化");
        adConfig = JNIHelper.getAdConfig("OppoAd");
        setContentView(R.layout.welcome_layout);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Immersive sticky full screen: status and navigation bars are hidden and the layout
            // sits behind them, so the bars return only as transient overlays after a swipe.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // On API 29 and above, stops the system from applying force dark to the content view, so
        // the splash keeps its own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewGroup contentView = getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            contentView.setForceDarkAllowed(false);
        }

        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>是否获取权限“：" + (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1));
        boolean permissions = false;
        // getBoolean throws JSONException when the key is missing or not a boolean, which counts
        // as false and selects the permission-first route.
        try {
            permissions=AdParamUtil.getConfigParam(_activity).getBoolean("show_splash_check_permissions");
        } catch (JSONException e) {
            permissions=false;
            e.printStackTrace();
        }

        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>是否直接弹广告“：" +permissions);
        // Permission-first route: yloadSplash is false, so every ad failure moves on to the next
        // id. On API 22 and below there are no runtime permissions, so the SDK is initialised
        // directly, and a failed init still fetches.
        if (!permissions ) {
            yloadSplash = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                checkAndRequestPermissions();
            } else {
                InitParams initParams = new InitParams.Builder().setDebug(false).build();
                MobAdManager.getInstance().init(this, adConfig.app_id, initParams, new IInitListener() {
                    @Override
                    public void onSuccess() {
                         fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化成功");
                    }

                    @Override
                    public void onFailed(String reason) {
                        fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化失败 ：" + reason);
                    }
                });
            }
        }else{
            // Direct route: init first; if init fails, the permission flow runs and initialises
            // again before fetching.
            yloadSplash = true;
            InitParams initParams = new InitParams.Builder().setDebug(false).build();
            MobAdManager.getInstance().init(this, adConfig.app_id, initParams, new IInitListener() {
                @Override
                public void onSuccess() {
                    fetchSplashAd(0);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "===>>>>广告SDK初始化成功");
                }

                @Override
                public void onFailed(String reason) {
                    checkAndRequestPermissionsSplashAd();
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "===>>>>广告SDK初始化失败 ：" + reason);
                }
            });
        }


    }

    /**
     * Reached from a failed init or from the first ad failure on the direct route. It branches the
     * same way as the permission-first route of onCreate: request permissions on API 23 and above,
     * otherwise init and fetch in both callbacks.
     */
    private void checkAndRequestPermissionsSplashAd() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        } else {
            InitParams initParams = new InitParams.Builder().setDebug(false).build();
            MobAdManager.getInstance().init(this, adConfig.app_id, initParams, new IInitListener() {
                @Override
                public void onSuccess() {
                    fetchSplashAd(0);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "===>>>>广告SDK初始化成功");
                }

                @Override
                public void onFailed(String reason) {
                    fetchSplashAd(0);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "===>>>>广告SDK初始化失败 ：" + reason);
                }
            });
        }
    }


    /**
     * Sends a splash request event on the calling thread, then does the config read, the choice
     * and the ad creation on the UI thread; index selects the entry in the id array.
     */
    private void fetchSplashAd(int index) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_request);
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_request, map);
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                          JSONObject  jsonObject=AdParamUtil.getConfigParam(_activity);
                        show_splash=jsonObject.getBoolean("show_splash");
                        String  splashposid = jsonObject.getString("splash_pos_id");
                        // An id string of five characters or fewer is ignored and the list already
                        // in adConfig stays; for example "[]" has length 2.
                        if (splashposid.length() > 5) {
                            adConfig.splash_pos_id = splashposid;
                        }
                    } catch (JSONException e) {
                        // If either key is missing, show_splash ends up true, so a bad config
                        // still tries to show an ad; a missing splash_pos_id keeps the old id
                        // list.
                        show_splash = true;
                        e.printStackTrace();
                    }
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,
                            ">>>>show_splash="+show_splash);
                    // Once an ad has shown, or when the flag turns ads off, the activity leaves
                    // for the main activity instead of loading.
                    if (!isShowSplash&&show_splash) {
                        // Any orientation value other than "portrait" takes the landscape ad.
                        if(JNIHelper.getSdkConfig().screenOrientation.equals("portrait")){
                            portraitSplashAd(index);
                        }else{
                            landscapeSplashAd(index);
                        }
                    } else {
                        JNIHelper.curActivityToActivity(_activity, adConfig.mainClass);
                    }
                }


            });
        } catch (Exception e) {
            // An exception while sending the event or scheduling the work still ends the splash by
            // opening the main activity.
            e.printStackTrace();
            LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>闪屏出错跳转到主Activity");
            JNIHelper.curActivityToActivity(this, adConfig.mainClass);
        }

    }

    /**
     * splash_pos_id must parse as a JSON array of id strings, and index picks one. With two ids, a
     * failure at index 0 leads to index 1. A failure there asks for index 2, which is past the
     * end, so a no-data event is sent and the main activity opens.
     */
    private void portraitSplashAd(int index){
        _index = index;
        try {
            JSONArray jsonList = new JSONArray(adConfig.splash_pos_id);
            if (jsonList.length() > index) {
                String finalSplash_pos_id = (String) jsonList.get(index);
                LogUtil.debug(JNIHelper.getSdkConfig().adName, index + "广告ID" + finalSplash_pos_id + ":Native: 开屏广告 >>>>  " + jsonList.length());
                final SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(FETCH_TIME_OUT)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName(this))
                        .setDesc("最好玩的超休闲游戏")
                        .build();

                // The SplashAd is built on the UI thread with this activity as listener; its
                // callbacks below decide what happens next, and the object is kept for onDestroy.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        portraitSplash = new SplashAd(SplashActivity.this, finalSplash_pos_id, SplashActivity.this, splashAdParams);
                    }
                });
            } else {

                Map<String, Object> map = new HashMap<>();
                map.put("event", AdEventConfig.splash_no_data);
                JNIHelper.doOnEventObject(AdEventConfig.key.splash_no_data, map);
                JNIHelper.curActivityToActivity(this, adConfig.mainClass);
            }
        } catch (Exception e) {

            // A malformed id list or a non-string entry (ClassCastException from the cast) lands
            // here: the no-data event carries the error message and the app moves on to the main
            // activity.
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_no_data + "内部错误" + e.getMessage());
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_no_data, map);
            JNIHelper.curActivityToActivity(this, adConfig.mainClass);
        }
    }

    /**
     * Landscape counterpart of portraitSplashAd, with the same index rules and exits, building a
     * LandSplashAd instead.
     */
    private void landscapeSplashAd(int index){
        _index = index;
        try {
            JSONArray jsonList = new JSONArray(adConfig.splash_pos_id);
            LogUtil.debug(JNIHelper.getSdkConfig().adName,
                    index + ":Native: 激励视频 >>>> showNativeInterstitialAd " + jsonList.length());
            if (jsonList.length()>index){
                String finalSplash_pos_id = (String) jsonList.get(index);
                Log.d("doRestart", "doRestart:>>>>解锁开屏 adConfig.splash_pos_id："+adConfig.splash_pos_id);
                final SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(FETCH_TIME_OUT)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName(this))
                        .setDesc("最好玩的超休闲游戏")
                        .build();

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        landscapeSplash =new LandSplashAd(SplashActivity.this, finalSplash_pos_id, SplashActivity.this, splashAdParams);
                    }
                });

            }else{
                Map<String, Object> map = new HashMap<>();
                map.put("event",AdEventConfig.splash_no_data );
                JNIHelper.doOnEventObject(AdEventConfig.key.splash_no_data, map);
                JNIHelper.curActivityToActivity(this, adConfig.mainClass);
            }
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_no_data+"内部错误"+e.getMessage());
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_no_data, map);
            JNIHelper.curActivityToActivity(this, adConfig.mainClass);
        }
    }

    /**
     * 准备跳转下一界面
     */
    private void next() {
        // Two calls are needed to jump, because the first only arms mCanJump. onResume arms it, so
        // while the activity is in front a single dismissal jumps. After a pause, the dismissal
        // arms it and onResume makes the second call.
        if (mCanJump) {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>跳转到主Activity");
            JNIHelper.curActivityToActivity(this, adConfig.mainClass);
        } else {
            mCanJump = true;
        }
    }

    @Override
    public void onAdShow() {
        try {
            // Stops any later fetchSplashAd from loading another ad.
            isShowSplash = true;
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_show_success);
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_show_success, map);
            LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>闪屏:  onAdShow");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShow(String s) {

    }

    /**
     * Only logs; the fallback to the next id runs from the two-argument overload.
     */
    @Override
    public void onAdFailed(String msg) {
        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>闪屏： onAdFailed ：" + msg);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        try {
            LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>onAdFailed" + yloadSplash);
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_show_error + "code=" + code + "msg=" + msg);
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_show_error, map);
            // The first failure on the direct path goes through the permission flow once, and
            // yloadSplash is cleared so it does not happen twice. After that, each failure tries
            // the next id in the array.
            if (yloadSplash) {
                yloadSplash = false;
                checkAndRequestPermissionsSplashAd();
            }  else {
                fetchSplashAd(_index+1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClick() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("event", AdEventConfig.splash_click_success);
            JNIHelper.doOnEventObject(AdEventConfig.key.splash_click_success, map);
            LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>闪屏:  onAdClick");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDismissed() {
        // Leaving goes through next() so the jump waits until the activity is resumed.
        LogUtil.debug(JNIHelper.getSdkConfig().adName,
                ">>>>闪屏:  onAdDismissed");
        next();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears mCanJump, so it can only be true here if a dismissal armed it while
        // paused; that pending dismissal is completed now by jumping.
        if (mCanJump) {
            next();
        }
        // Arms the flag for the resumed state so that a dismissal from now on jumps at once.
        mCanJump = true;
        JNIHelper.hideNavbar(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a dismissal arriving while the activity is not in front waits for
        // onResume.
        mCanJump = false;
        JNIHelper.hideNavbar(this);
    }

    @Override
    protected void onDestroy() {
        // Releases whichever ad object was created; both stay null if no ad was requested.
        if (portraitSplash != null) portraitSplash.destroyAd();
        if (landscapeSplash != null) landscapeSplash.destroyAd();
        super.onDestroy();
    }

    //禁用返回键和Home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back cannot leave the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkAndRequestPermissions() {
        // Marshmallow+ 权限适配方案
        // 如果这3个权限全都拥有, 则直接执行后续代码
        // 如果没有,则进行权限请求
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With nothing missing, there is no dialog and no result callback, so the result step (SDK
        // init, then the fetch) has to start here.
        if (mNeedRequestPMSList.size() == 0) {
            onRequestPermissionsResult(REQUEST_PERMISSIONS_CODE, new String[0], new int[0]);
        } else {
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, REQUEST_PERMISSIONS_CODE);
        }
    }


    /**
     * Used as the ad title. Returns an empty string for a null context or on any Throwable, for
     * example when the label resource cannot be found.
     */
    public String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Throwable throwable) {
            return "";
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The ad is fetched whether or not the permissions were granted, once the asynchronous SDK
        // init has answered, whether it succeeded or failed.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            //权限请求结果
            if (hasNecessaryPMSGranted()) {
                //拥有权限
                InitParams initParams = new InitParams.Builder().setDebug(false).build();
                MobAdManager.getInstance().init(this, adConfig.app_id, initParams, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化成功");
                    }

                    @Override
                    public void onFailed(String reason) {
                        fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化失败 ：" + reason);
                    }
                });

            } else {
                InitParams initParams = new InitParams.Builder().setDebug(false).build();
                MobAdManager.getInstance().init(this, adConfig.app_id, initParams, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化成功");
                    }

                    @Override
                    public void onFailed(String reason) {
                        fetchSplashAd(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, ">>>>广告SDK初始化失败 ：" + reason);
                    }
                });
            }
        }
    }

    /**
     * On API 29 and above this reports true without checking anything; below that, only
     * READ_PHONE_STATE is tested.
     */
    private boolean hasNecessaryPMSGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

}
