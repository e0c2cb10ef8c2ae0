/*
 * Tests of the plug-in's jobs, each starting from launch and reaching them through the host's
 * buttons, back key and lifecycle. A test steers which path runs by changing MobAdStub position
 * settings ("fill", "end"), GameCenterSDK.data, the local config from local() or stored values
 * such as splash_time. It then checks recorded event counts, results, views found by text, shown
 * dialogs and the next started intent. Counts are cumulative within a test unless events is
 * cleared.
 */
package com.velsavex.ad.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.heytap.msp.mobad.api.MobAdStub;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.util.AppUtil;
import com.velsavex.Local.LocalTools;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.game.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The plug-in's jobs, run from the game host's main activity. */
public class OppoAdTest extends HostTest {
    /**
     * The decor view is the root for text searches, so views added over the content are found too.
     */
    View screen() {
        return main.getWindow().getDecorView();
    }

    @Test
    public void initShowsLoadingAgeCheckAndPrivacyUntilAccepted() {
        launch();
        // The loading dialog is the shown Splash instance; get() throws if none was shown.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Splash).findFirst().get();
        assertTrue(loading.isShowing());
        // With no GameCenterSDK.data set, the age check reports a verified adult.
        assertEquals("已实名且已成年，尽情玩游戏吧~", ShadowToast.getTextOfLatestToast());
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        // After 1100 ms the loading dialog has closed while the privacy dialog stays up.
        idle(1100);
        assertFalse(loading.isShowing());
        privacy.findViewById(R.id.dialog_yes).performClick();
        assertFalse(privacy.isShowing());
        // Accepting stores "true" under "ysxy"; the second main activity then shows no new dialog,
        // so the latest alert is still this one.
        assertEquals("true", LocalTools.getLocalDataStr("ysxy"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(privacy, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privacyLinkOpensThePolicyAndDeclineEndsTheGame() {
        launch();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.findViewById(R.id.text5).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        privacy.findViewById(R.id.dialog_no).performClick();
        assertTrue(main.isFinishing());
        // Declining finishes the game and stores nothing under "ysxy".
        assertEquals("", LocalTools.getLocalDataStr("ysxy"));
    }

    @Test
    public void ageCheckAnswersByAgeAndCode() throws Exception {
        int[] kills = {0};
        // Replacing the killer with a counter keeps the test process alive and counts each kill.
        AppUtil.processKiller = () -> kills[0]++;
        GameCenterSDK.data = new JSONObject("{\"verified\":{\"age\":\"15\"}}");
        launch();
        assertEquals("已实名但未成年", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // fail_code 1012 shows no toast, and neither finishes nor kills; 1013 further down does
        // both, once.
        GameCenterSDK.data = new JSONObject("{\"verified\":{\"fail_code\":1012,\"msg\":\"not verified\"}}");
        launch();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        assertEquals(0, kills[0]);
        GameCenterSDK.data = new JSONObject("{\"verified\":{\"fail_code\":1013,\"msg\":\"minor, no play time\"}}");
        launch();
        assertTrue(main.isFinishing());
        assertEquals(1, kills[0]);
    }

    @Test
    public void showVideoRewardsFromTheFirstReadyVideo() {
        launch();
        press("showVideo");
        // Three seconds let the reward video play to its end.
        idle(3000);
        assertEquals(List.of("complete Video"), results);
        assertEquals(1, count(AdEventConfig.key.video_reward));
    }

    String firstResultOfShowVideo() {
        // Cleared first, so results.get(0) is this call's outcome; it throws if nothing was
        // reported.
        results.clear();
        press("showVideo");
        idle(3000);
        return results.get(0);
    }

    @Test
    public void videoWithoutAFullPlayFails() throws Exception {
        launch();
        // "end" sets how the position's video ends: "close_early" gives the not-finished failure,
        // "error" the no-video failure, and an unfilled position the same no-video failure.
        MobAdStub.position("REWARD_OK_1").put("end", "close_early");
        assertEquals("fail 视频未播放完成！", firstResultOfShowVideo());
        MobAdStub.position("REWARD_OK_1").put("end", "error");
        idle(2000);
        assertEquals("fail 暂无视频广告", firstResultOfShowVideo());
        MobAdStub.position("REWARD_OK_1").put("fill", false);
        idle(2000);
        assertEquals("fail 暂无视频广告", firstResultOfShowVideo());
        // Across the three failures only one video_no_data event is sent, and no reward.
        assertEquals(1, count(AdEventConfig.key.video_no_data));
        assertEquals(0, count(AdEventConfig.key.video_reward));
    }

    @Test
    public void showBannerShowsTheNativeBannerSizedAndRefreshedUntilHidden() {
        launch();
        press("showBanner");
        assertNotNull(withText(screen(), "Demo"));
        View banner = main.findViewById(R.id.native_banner_layout1);
        // The banner's container is sized to 60 dp converted to pixels.
        assertEquals(Splash.dip2px(main, 60), ((View) banner.getParent()).getLayoutParams().height);
        assertEquals(1, count(AdEventConfig.key.native_banner_show_success));
        idle(30000);
        // After 30 s a second show succeeds, so the banner refreshes itself; once hidden, a
        // further 60 s adds none.
        assertEquals(2, count(AdEventConfig.key.native_banner_show_success));
        press("hideBanner");
        assertFalse(banner.isShown());
        idle(60000);
        assertEquals(2, count(AdEventConfig.key.native_banner_show_success));
    }

    @Test
    public void layoutParamsLoadBeforeAnyAdBuiltItsViewStillLoads() {
        launch();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // Ads built directly with layout params passed to loadNativeAd still load and report
        // success, one event each.
        new NativeBannerAdNew(ad, main, "NATIVE_OK_1", 60, 0).loadNativeAd(params);
        idle(500);
        assertEquals(1, count(AdEventConfig.key.native_banner_show_success));
        new NativeInterstitialAdNew(ad, main, "NATIVE_OK_2", 0).loadNativeAd(params);
        idle(500);
        assertEquals(1, count(AdEventConfig.key.native_intersititial_show_success));
    }

    @Test
    public void bannerFallsBackToTheDefaultBanner() throws Exception {
        launch();
        // With "default" first, BANNER_FAIL_1 is skipped for BANNER_OK_1 and no native banner
        // event is sent.
        local().put("banner_first_ad", "default");
        press("showBanner");
        assertNull(withText(screen(), "AD BANNER_FAIL_1"));
        assertNotNull(withText(screen(), "AD BANNER_OK_1"));
        assertEquals(0, count(AdEventConfig.key.native_banner_show_success));
        press("hideBanner");
        local().put("banner_first_ad", "native");
        MobAdStub.position("NATIVE_OK_1").put("fill", false);
        // Cleared so the counts below come only from this press: the unfilled native banner falls
        // back to the default banner.
        events.clear();
        press("showBanner");
        assertEquals(1, count(AdEventConfig.key.native_banner_no_data));
        assertEquals(1, count(AdEventConfig.key.banner_show_success));
        assertTrue(ad.isShowBanner);
    }

    @Test
    public void showInterstitialSkipsUnfilledIdsAndItsCloseBringsTheBannerBack() {
        launch();
        press("showBanner");
        View banner = main.findViewById(R.id.native_banner_layout1);
        press("showInterstitial");
        assertNotNull(withText(screen(), "Demo 2"));
        // The interstitial hides the banner; its Close button brings the banner back and clears
        // isShowInterstitial.
        assertFalse(banner.isShown());
        withText(screen(), "Close").performClick();
        idle(500);
        assertNull(withText(screen(), "Demo 2"));
        assertFalse(ad.isShowInterstitial);
        assertTrue(banner.isShown());
    }

    @Test
    public void interstitialFallsBackToTheDefaultInterstitial() throws Exception {
        launch();
        MobAdStub.position("NATIVE_OK_2").put("fill", false);
        press("showInterstitial");
        assertEquals(1, count(AdEventConfig.key.native_intersititial_no_data));
        // The default interstitial appears in a dialog, so the search starts from that dialog's
        // window.
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AD INTER_OK_1"));
        assertTrue(ad.isShowInterstitial);
    }

    @Test
    public void backShowsTheExitDialogAndTheExitAd() {
        int[] kills = {0};
        AppUtil.processKiller = () -> kills[0]++;
        launch();
        // Back shows the exit ad "Demo 2" and an exit alert; its positive button kills the process
        // once and finishes.
        main.onBackPressed();
        idle(500);
        assertNotNull(withText(screen(), "Demo 2"));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, kills[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitAdFollowsTheExitAdSetting() throws Exception {
        launch();
        // exit_ad 1 shows an interstitial video; 3 shows the splash ad SPLASH_OK_1 and no native
        // interstitial.
        local().put("exit_ad", 1);
        press("gameExit");
        assertEquals(1, count(AdEventConfig.key.intersititial_video_show_success));
        local().put("exit_ad", 3);
        press("gameExit");
        assertEquals(1, count(AdEventConfig.key.jiesuo_splash_show_success));
        assertNotNull(withText(screen(), "AD SPLASH_OK_1"));
        assertEquals(0, count(AdEventConfig.key.native_intersititial_show_success));
    }

    void restart() {
        // Pause, stop, restart and resume, as when the game comes back from the background.
        controller.pause().stop().restart().resume();
        idle(500);
    }

    @Test
    public void restartBringsTheBannerBackAndASplashOnceTheIntervalPassed() {
        launch();
        press("showBanner");
        // 61 s ago is past the 60 s interval, so the restart shows a splash and the banner again.
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis() - 61_000);
        restart();
        assertEquals(2, count(AdEventConfig.key.native_banner_show_success));
        assertNotNull(withText(screen(), "AD SPLASH_OK_1"));
        assertEquals(1, count(AdEventConfig.key.jiesuo_splash_show_success));
        // With the numbers left out, the catch blocks run: a banner with no refresh timer, and 60 s.
        local().remove("splash_interval_time");
        local().remove("refresh_banner_ad_time");
        press("hideBanner");
        withText(screen(), "showBanner").performClick();
        // Without refresh_banner_ad_time no refresh timer is made, so the handler stays null.
        assertNull(ad._handler);
        idle(500);
        assertEquals(3, count(AdEventConfig.key.native_banner_show_success));
        // With the interval key gone the default is 60 s: 59 s shows no splash, 61 s shows one.
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis() - 59_000);
        restart();
        assertEquals(1, count(AdEventConfig.key.jiesuo_splash_show_success));
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis() - 61_000);
        restart();
        assertEquals(2, count(AdEventConfig.key.jiesuo_splash_show_success));
    }

    @Test
    public void restartShowsNoSplashBeforeTheIntervalOrWhenOff() throws Exception {
        launch();
        // Three restarts with no splash: too soon at 59 s, isSplash off, and an interval of 0; an
        // interval of 60 then gives one.
        LocalTools.setLocalDataLong("splash_time", System.currentTimeMillis() - 59_000);
        restart();
        local().put("isSplash", false);
        LocalTools.setLocalDataLong("splash_time", 0);
        restart();
        local().put("isSplash", true);
        local().put("splash_interval_time", 0);
        restart();
        assertEquals(0, count(AdEventConfig.key.jiesuo_splash_show_success));
        local().put("splash_interval_time", 60);
        restart();
        assertEquals(1, count(AdEventConfig.key.jiesuo_splash_show_success));
    }

    @Test
    public void moreGamesStorePageMiniGameAndPrivacyAgain() {
        launch();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.findViewById(R.id.dialog_yes).performClick();
        press("showNativeMoreGame");
        // Each button starts an intent whose data is checked: the more-games page, the store page
        // and the mini-game link.
        assertEquals("https://pages.example/more-games", nextStarted().getDataString());
        press("gotoYSIntent");
        assertEquals("market://details?id=com.velsavex.hpryxscj.nearme.gamecenter", nextStarted().getDataString());
        press("gotoMiniGameIntent");
        assertEquals("hap://game/com.velsavex.hcxssfr.kyx.nearme.gamecenter", nextStarted().getDataString());
        press("showPrivacyAgreement");
        // showPrivacyAgreement builds a new dialog even after the policy was accepted.
        assertNotSame(privacy, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
