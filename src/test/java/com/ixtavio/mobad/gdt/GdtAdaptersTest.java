/*
 * The test class is itself the interstitial, native, interaction and media listener, and each
 * callback appends a word to events. Native loads fill loaded, and template callbacks come through
 * an anonymous listener that records the index of their item in data. Each test builds an adapter
 * for a position id such as gdt-interstitial-1 or unknown-pos, then advances the main looper so
 * posted callbacks run. Finally it compares events with the ReportManager lines for its own ad id.
 * That singleton collects lines from every test, so each test uses its own ad id and reports()
 * filters on it.
 */
package com.ixtavio.mobad.gdt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressAdData;
import com.ixtavio.mobad.ad.nativead.ExpressAdListener;
import com.ixtavio.mobad.ad.nativead.ExpressAdSize;
import com.ixtavio.mobad.ad.nativead.ExpressRenderError;
import com.ixtavio.mobad.ad.nativead.Material;
import com.ixtavio.mobad.ad.nativead.MediaListener;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdInteractionListener;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.service.report.ReportManager;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Each listener call is recorded as a word, with the ad data it carried where there is one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdtAdaptersTest implements InterstitialAdListener, NativeAdListener, NativeAdInteractionListener, MediaListener {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh activity
     * and empty lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Template items are kept here so later callbacks can be named by position. indexOf gives -1
     * for an item that was never loaded.
     */
    private final List<Object> data = new ArrayList<>();
    private final List<NativeAdData> loaded = new ArrayList<>();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ad's report lines without the load time that ends load and fail lines. */
    private static List<String> reports(String adId) {
        // Wrapping the id in commas matches it only as a whole field, so "ad-n" does not match
        // "ad-nx". Load and fail lines lose everything from their last comma:
        // "load,ad-i,gdt,req,<time>" becomes "load,ad-i,gdt,req".
        return ReportManager.getInstance().getReports().stream().filter(r -> r.contains("," + adId + ","))
                .map(r -> r.startsWith("load") || r.startsWith("fail") ? r.substring(0, r.lastIndexOf(',')) : r)
                .collect(Collectors.toList());
    }

    public void onAdReady() {
        events.add("ready");
    }

    public void onAdFailed(int code, String msg) {
        events.add("failed " + code);
    }

    public void onAdShow() {
        events.add("show");
    }

    public void onAdClick() {
        events.add("click");
    }

    public void onAdClose() {
        events.add("close");
    }

    public void onAdSuccess(List<NativeAdData> list) {
        loaded.addAll(list);
    }

    public void onAdError(int code, String msg) {
        events.add("error " + code);
    }

    public void onVideoStart() {
        events.add("video start");
    }

    public void onVideoComplete() {
        events.add("video complete");
    }

    public void onVideoError(int code, String msg) {
        events.add("video error " + code);
    }

    @Test
    public void interstitialLoadsShowsAndReports() {
        GdtInterstitialAd ad = new GdtInterstitialAd(activity, "app", "ad-i", "gdt-interstitial-1", 0, this);
        // Before any load there is nothing to show, so show returns false.
        assertFalse("nothing to show before a load", ad.show());
        ad.load("req");
        idle(0);
        assertTrue(ad.show());
        idle(0);
        // The interstitial's layout is the first child of the latest dialog's content frame. Its
        // child 0 takes the two ad clicks and child 1 closes the ad, as the expected events show.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        idle(0);
        assertEquals(asList("ready", "show", "click", "click", "close"), events);
        // The first click reports true and the repeated click reports false, while the listener
        // hears both clicks.
        assertEquals(asList("load,ad-i,gdt,req", "exposure,ad-i,gdt,true", "click,ad-i,gdt,1,,true",
                "click,ad-i,gdt,1,,false", "close,ad-i,gdt"), reports("ad-i"));
    }

    @Test
    public void interstitialNoAdIsMappedAndDestroyStopsEvents() {
        // The unknown position fails to load.
        new GdtInterstitialAd(activity, "app", "ad-x", "unknown-pos", 0, this).load("req");
        idle(0);
        assertEquals(asList("failed 10100"), events);
        // The listener got 10100 while the report line keeps 5004, so the adapter passes listeners
        // a different code from the one it reports.
        assertEquals(asList("fail,ad-x,gdt,req,5004"), reports("ad-x"));

        events.clear();
        GdtInterstitialAd ad = new GdtInterstitialAd(activity, "app", "ad-d", "gdt-interstitial-1", 0, this);
        ad.load("req");
        idle(0);
        ad.show();
        idle(0);
        ad.destroy();
        idle(0);
        // After destroy a new load is refused and returns false.
        assertFalse(ad.load("req"));
        assertEquals("the close that destroy causes is not passed on", asList("ready", "show"), events);
    }

    @Test
    public void nativeItemsBindAndReportOnce() {
        // The fourth argument becomes the ad's logo; the title, texts, icon and image come from
        // the loaded item.
        new GdtNativeAd(activity, "ad-n", "gdt-native-1", "https://logo.example/l.png", this).loadAd("req");
        idle(0);
        NativeAdData ad = loaded.get(0);
        assertTrue(ad instanceof GdtNativeAdvanceData);
        assertEquals(asList("Star Harbor", "A calm space trading game", "点击下载", "https://img.ads.example/star/icon.png",
                        "https://img.ads.example/star/cover.png", "https://logo.example/l.png"),
                asList(ad.getTitle(), ad.getDesc(), ad.getButtonText(), ad.getIcons().get(0).getUrl(),
                        ad.getImages().get(0).getUrl(), ad.getLogo().getUrl()));
        // This item is a video, reported as type 13.
        assertEquals("video", 13, ad.getAdType());

        ad.setAdInteractionListener(this);
        Button button = new Button(activity);
        ad.bindAdToView(activity, new NativeAdContainer(activity), Collections.singletonList(button));
        // The same button is bound a second time. Events and reports still show one show and one
        // exposure, and each click is heard only once.
        ad.bindAdToView(activity, new NativeAdContainer(activity), Collections.singletonList(button));
        idle(0);
        button.performClick();
        button.performClick();
        FrameLayout frame = new FrameLayout(activity);
        ad.bindMediaView(activity, frame, this);
        // 3000ms of looper time lets the bound media start and reach completion.
        idle(3000);
        assertTrue("the media view is hosted in the frame", frame.getChildCount() == 1);
        assertEquals(asList("show", "click", "click", "video start", "video complete"), events);
        // Native click lines carry 1,1 where the interstitial's carried 1 and an empty field.
        // Again the first click reports true and the repeat false.
        assertEquals(asList("load,ad-n,gdt,req", "exposure,ad-n,gdt,true", "click,ad-n,gdt,1,1,true",
                "click,ad-n,gdt,1,1,false"), reports("ad-n"));
    }

    @Test
    public void nativeThreeImageAdListsEveryImage() {
        // A null logo is accepted.
        new GdtNativeAd(activity, "ad-3", "gdt-native-2", null, this).loadAd("req");
        idle(0);
        // This three-image item is type 8, and its images are listed in order.
        assertEquals(8, loaded.get(0).getAdType());
        assertEquals(asList("https://img.ads.example/garden/1.png", "https://img.ads.example/garden/2.png",
                "https://img.ads.example/garden/3.png"), loaded.get(0).getImages().stream().map(Material::getUrl).collect(Collectors.toList()));
        assertEquals("点击查看", loaded.get(0).getButtonText());
    }

    private GdtNativeTemplateAd template(String posId) {
        // Every template uses the ad id ad-t and only the position id varies. Templates therefore
        // share events and data, and indexes grow as more items load.
        GdtNativeTemplateAd ad = new GdtNativeTemplateAd(activity, new ExpressAdSize(0, 0), "", "ad-t", posId, new ExpressAdListener() {
            public void onAdSuccess(List<ExpressAdData> list) {
                events.add("loaded");
                data.addAll(list);
            }

            public void onAdFailed(int code, String msg) {
                events.add("failed " + code);
            }

            public void onRenderSuccess(ExpressAdData d) {
                events.add("rendered " + data.indexOf(d));
            }

            public void onRenderFail(ExpressRenderError error, ExpressAdData d) {
                events.add("render failed " + error.getCode() + " " + data.indexOf(d));
            }

            public void onAdShow(ExpressAdData d) {
                events.add("show " + data.indexOf(d));
            }

            public void onAdClick(ExpressAdData d) {
                events.add("click " + data.indexOf(d));
            }

            public void onAdClose(ExpressAdData d) {
                events.add("close " + data.indexOf(d));
            }
        });
        ad.loadAd("req");
        // Idling here delivers onAdSuccess before the method returns, so data already holds the
        // new item.
        idle(0);
        return ad;
    }

    @Test
    public void templateEventsCarryTheirData() {
        template("gdt-template-1");
        ExpressAdData ad = (ExpressAdData) data.get(0);
        // The view is made the content before render so it is attached when rendering runs.
        activity.setContentView(ad.getView());
        ad.render();
        idle(0);
        View view = ad.getView();
        // A click on the view itself gives "click 0", and a click on its second child gives "close
        // 0".
        view.performClick();
        ((ViewGroup) view).getChildAt(1).performClick();
        // This position loads a second item, index 1, whose render fails with code -1.
        template("gdt-template-2");
        ((ExpressAdData) data.get(1)).render();
        idle(0);
        // Here the template listener receives 5004 itself, unlike the interstitial listener, which
        // got 10100 for the same unknown position.
        template("unknown-pos");
        assertEquals(asList("loaded", "rendered 0", "show 0", "click 0", "close 0", "loaded", "render failed -1 1",
                "failed 5004"), events);
    }

    @Test
    public void templateDropsEventsAfterDestroy() {
        GdtNativeTemplateAd ad = template("gdt-template-1");
        ExpressAdData express = (ExpressAdData) data.get(0);
        express.render();
        idle(0);
        // After destroy, the later click on the still-existing view produces no event.
        ad.destroy();
        express.getView().performClick();
        idle(0);
        assertEquals(asList("loaded", "rendered 0"), events);
    }
}
