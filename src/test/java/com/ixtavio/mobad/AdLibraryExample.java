/*
 * Both splash tests go through showSplash. It sets up an activity, lets SplashViewManager build
 * the splash over a SplashFixture host, and runs the main looper so layout and rendering happen.
 * It then draws the decor view into a bitmap and idles past the countdown. networkAds loads and
 * shows each ad kind in turn and calls idle after each step, because listener callbacks are posted
 * to the main looper and only run when it is advanced. The report lines printed at the end come
 * from the ReportManager singleton.
 */
package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressAdData;
import com.ixtavio.mobad.ad.nativead.ExpressAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressAdSize;
import com.ixtavio.mobad.ad.nativead.ExpressRenderError;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.gdt.GdtInterstitialAd;
import com.ixtavio.mobad.gdt.GdtNativeAd;
import com.ixtavio.mobad.gdt.GdtNativeTemplateAd;
import com.ixtavio.mobad.service.report.ReportManager;
import com.ixtavio.mobad.splash.SplashFixture;
import com.ixtavio.mobad.splash.SplashViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Drives the ad library as the SDK core would: a portrait and a landscape splash on an activity,
 * each saved as target/splash-*.png, then an interstitial, a native and a template ad from the
 * network adapter. Run: mvn -B test -Dtest=AdLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdLibraryExample {

    /**
     * The qualifiers give a 360x640dp portrait screen at xhdpi, which is twice the baseline
     * density, so 720x1280 pixels.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void portraitSplash() throws Exception {
        showSplash(true, "portrait");
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeSplash() throws Exception {
        showSplash(false, "landscape");
    }

    private void showSplash(boolean vertical, String name) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() because setup creates the window, and the theme has to
        // be in place by then to take effect.
        controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        Activity activity = controller.setup().get();
        SplashFixture host = new SplashFixture(activity);
        // The manager reads this through the host's isVertical, so it picks the portrait or
        // landscape layout.
        host.vertical = vertical;
        // The fixture serves as both provider and event listener, so all answers and events meet
        // in one object.
        SplashViewManager manager = new SplashViewManager(activity, host, host);
        // Creative type 2 over the 540x960 image that SplashFixture.ad writes, with a 3-second
        // countdown.
        manager.createSplashView(host.ad(2));
        activity.setContentView(manager.getSplashView());
        // 100ms lets layout and posted rendering finish before the screenshot, well before the
        // 3-second countdown runs out.
        idle(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. Bitmap.createBitmap throws if either side
        // is zero, so layout must have run first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/splash-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Four seconds passes the 3-second countdown, so the splash closes by itself and the close
        // is in host.events before destroy.
        idle(Duration.ofSeconds(4));
        manager.destroy();
        System.out.println(name + " splash " + host.events + ", screenshot " + file);
    }

    @Test
    public void networkAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GdtInterstitialAd interstitial = new GdtInterstitialAd(activity, "app-1", "ad-1", "gdt-interstitial-1", 0, new InterstitialAdListener() {
            public void onAdReady() {
                System.out.println("interstitial ready");
            }

            public void onAdFailed(int code, String msg) {
                System.out.println("interstitial failed " + code + " " + msg);
            }

            public void onAdShow() {
                System.out.println("interstitial shown");
            }

            public void onAdClick() {
                System.out.println("interstitial clicked");
            }

            public void onAdClose() {
                System.out.println("interstitial closed");
            }
        });
        interstitial.load("req-1");
        // Duration.ZERO runs only tasks already due, which delivers the load callback before show
        // is called.
        idle(Duration.ZERO);
        interstitial.show();
        idle(Duration.ZERO);
        interstitial.destroy();

        new GdtNativeAd(activity, "ad-2", "gdt-native-1", "", new NativeAdListener() {
            public void onAdSuccess(List<NativeAdData> list) {
                // The first item is read without checking the size, so the callback relies on the
                // list holding at least one item.
                NativeAdData ad = list.get(0);
                System.out.println("native " + ad.getTitle() + " / " + ad.getDesc() + " / " + ad.getButtonText()
                        + " / icon " + ad.getIcons().get(0).getUrl() + " / type " + ad.getAdType());
            }

            public void onAdFailed(int code, String msg) {
                System.out.println("native failed " + code + " " + msg);
            }
        }).loadAd("req-2");
        idle(Duration.ZERO);

        // The frame becomes the content first, so the template view is attached to a window as
        // soon as it is added.
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        new GdtNativeTemplateAd(activity, new ExpressAdSize(0, 0), "", "ad-3", "gdt-template-1", new ExpressAdListener() {
            public void onAdSuccess(List<ExpressAdData> list) {
                // The view is added before render so the render happens on an attached view.
                frame.addView(list.get(0).getView());
                list.get(0).render();
            }

            public void onAdFailed(int code, String msg) {
                System.out.println("template failed " + code + " " + msg);
            }

            public void onRenderSuccess(ExpressAdData data) {
                System.out.println("template rendered");
            }

            public void onRenderFail(ExpressRenderError error, ExpressAdData data) {
                System.out.println("template render failed " + error.getMsg());
            }

            public void onAdShow(ExpressAdData data) {
                System.out.println("template shown");
            }

            public void onAdClick(ExpressAdData data) {
                System.out.println("template clicked");
            }

            public void onAdClose(ExpressAdData data) {
                System.out.println("template closed");
            }
        }).loadAd("req-3");
        // 100ms gives the template's posted load and render callbacks time to run.
        idle(Duration.ofMillis(100));
        // The singleton keeps adding lines across calls, so this prints the reports of all three
        // ads together.
        System.out.println("reports " + ReportManager.getInstance().getReports());
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by the duration and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
