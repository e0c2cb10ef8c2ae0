/*
 * show() sets the host's orientation, builds a new SplashViewManager over the shared SplashFixture
 * and creates the splash for the given ad. It sets the result as the activity's content and runs
 * the due main-looper tasks. Time is moved with idle, so countdowns and posted callbacks run only
 * when a test advances the looper. Tests then check the fixture's recorded events, the view tree
 * found with find and text, and layout parameters.
 */
package com.ixtavio.mobad.splash;

import static com.ixtavio.mobad.splash.SplashFixture.find;
import static com.ixtavio.mobad.splash.SplashFixture.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.splash.SplashSkipView;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.wrapper.AdDataHolder;
import com.ixtavio.mobad.splash.creative.ImgSplash;
import com.ixtavio.mobad.splash.widget.ClickBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashViewManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One host per test instance, so its events collect across every show in a test unless
     * cleared.
     */
    private final SplashFixture host = new SplashFixture(activity);
    private SplashViewManager manager;

    private View show(boolean vertical, AdDataHolder.AdDataWrapper ad) {
        host.vertical = vertical;
        manager = new SplashViewManager(activity, host, host);
        manager.createSplashView(ad);
        // An unsupported ad gives no splash view, and then nothing is set as content.
        if (manager.getSplashView() != null) {
            activity.setContentView(manager.getSplashView());
        }
        // Runs the posted work, such as the rendered callback, without letting any countdown time
        // pass.
        idle(0);
        return manager.getSplashView();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void imageSplashRendersCountsDownAndCloses() throws Exception {
        View splash = show(true, host.ad(2));
        TextView skip = (TextView) text(splash, "跳过");
        // The label starts at 3 seconds, from the fixture's 3000ms countdown.
        assertEquals("跳过 3", skip.getText().toString());
        idle(2000);
        // After 2000ms it shows 1, and at 3000ms the splash closes by itself with byUser false.
        assertEquals("跳过 1", skip.getText().toString());
        idle(1000);
        assertEquals(asList("rendered", "close false"), host.events);
    }

    @Test
    public void everyAcceptedTypeRenders() throws Exception {
        String path = new File(activity.getCacheDir(), "material.png").getPath();
        // Registers the material path with ShadowMediaPlayer as media 5000ms long, so the types
        // that play media can prepare the same file that ad() writes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Each pair is {1 for portrait or 0 for landscape, creative type}.
        int[][] cases = {{1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 11}, {0, 2}, {0, 3}};
        for (int[] c : cases) {
            host.events.clear();
            View splash = show(c[0] == 1, host.ad(c[1]));
            assertEquals(c[1] + "", asList("rendered"), host.events);
            // Only the full-screen types 5 and 11 and landscape leave out the host's logo strip (id 1).
            assertEquals(c[1] + "", c[0] == 1 && c[1] != 5 && c[1] != 11, splash.findViewById(1) != null);
            // Each case is destroyed before the next show builds a new manager.
            manager.destroy();
        }
    }

    @Test
    public void skipClosesByUserAndEndsTheCountdown() throws Exception {
        // Skipping right after show closes with byUser true. The 4000ms that follow bring no
        // second close from the countdown.
        text(show(true, host.ad(2)), "跳过").performClick();
        idle(4000);
        assertEquals(asList("rendered", "close true"), host.events);
    }

    @Test
    public void clicksOnValidAreasReportThenClose() throws Exception {
        AdDataHolder.AdDataWrapper ad = host.ad(2);
        ViewGroup splash = (ViewGroup) show(true, ad);
        find(splash, v -> v instanceof ClickBarView).performClick();
        idle(500);
        assertEquals(asList("rendered", "click ClickBt", "close false"), host.events);

        manager.destroy();
        host.events.clear();
        // With non-click-button interaction at 0, a click on that area is no ad click, while the
        // button area still is.
        ad.materialData.setNonClickBtInteraction(0);
        splash = (ViewGroup) show(false, ad);
        // The landscape splash is shown, and its second child is clicked.
        splash.getChildAt(1).performClick();
        assertEquals("a click on an area with interaction 0 is no ad click", asList("rendered"), host.events);
        // The view with id 2 still counts as an ad click.
        find(splash, v -> v.getId() == 2).performClick();
        idle(500);
        assertEquals(asList("rendered", "click ClickBt", "close false"), host.events);
    }

    @Test
    public void customSkipViewCountsAndItsViewsClose() throws Exception {
        List<Integer> counts = new ArrayList<>();
        // The custom skip view receives the seconds left instead of a text label.
        host.skipView = new SplashSkipView(activity) {
            @Override
            public void onSkipCountDown(int secondsLeft) {
                counts.add(secondsLeft);
            }
        };
        Button close = new Button(activity);
        host.skipView.addView(close);
        host.views = Collections.singletonList(close);
        show(true, host.ad(2));
        idle(1000);
        close.performClick();
        // The count reaches 3 at show and 2 after one second. The close button then ends the
        // splash before the count reaches 1.
        assertEquals(asList(3, 2), counts);
        assertEquals(asList("rendered", "close true"), host.events);

        // a plain frame as the media layout shows no count, and its views still close
        FrameLayout frame = new FrameLayout(activity);
        Button frameClose = new Button(activity);
        frame.addView(frameClose);
        // ImgSplash is built directly with a null second argument, the plain frame and the frame's
        // close button.
        ImgSplash plain = new ImgSplash(activity, host, null, frame, Collections.singletonList(frameClose));
        plain.bindAd(host.ad(2));
        activity.setContentView(plain.getContainer());
        idle(1000);
        frameClose.performClick();
        assertEquals(asList("rendered", "close true", "rendered", "close true"), host.events);
    }

    @Test
    public void unsupportedTypesAndUnreadableImagesReportErrors() throws Exception {
        // Type 7 gives no splash in portrait, and type 4, accepted in portrait, gives none in
        // landscape.
        assertNull(show(true, host.ad(7)));
        assertNull(show(false, host.ad(4)));
        AdDataHolder.AdDataWrapper ad = host.ad(2);
        ad.materialData.setMaterialFileList(Collections.singletonList(new MaterialFileData("/missing.png")));
        show(true, ad);
        // Both refusals report 10501, and the unreadable image reports 10208.
        assertEquals(asList("error 10501", "error 10501", "error 10208"), host.events);
    }

    @Test
    public void destroyFreesTheCreative() throws Exception {
        show(true, host.ad(2));
        manager.destroy();
        // After destroy the manager holds no view, and the 4000ms that follow bring no countdown
        // close.
        assertNull(manager.getSplashView());
        idle(4000);
        assertEquals("no close after destroy", asList("rendered"), host.events);
        manager.createSplashView(host.ad(3));
        // The same manager can build a new splash after destroy.
        assertNotNull(manager.getSplashView());
    }

    @Test
    public void skipPositionRules() throws Exception {
        AdDataHolder.AdDataWrapper ad = host.ad(2);
        // Skip position 1 moves the label to the bottom.
        ad.adItemData.setSkipPosition(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text(show(true, ad), "跳过").getLayoutParams();
        assertEquals("bottom-right above the click bar", 77, params.bottomMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        manager.destroy();
        // At skip position 2 the label's parent is the splash root itself, and its bottom margin
        // is derived from the splash width.
        ad.adItemData.setSkipPosition(2);
        View splash = show(true, ad);
        View skip = text(splash, "跳过");
        assertSame("position 2 sits beside the bottom view", splash, skip.getParent());
        assertEquals(SplashUtils.getSplashWidth(activity) - 47, ((RelativeLayout.LayoutParams) skip.getLayoutParams()).bottomMargin);

        manager.destroy();
        ad = host.ad(5);
        // Type 5 is full-screen, so position 2 is not honoured and the label stays aligned to the
        // top.
        ad.adItemData.setSkipPosition(2);
        params = (RelativeLayout.LayoutParams) text(show(true, ad), "跳过").getLayoutParams();
        assertEquals("full-screen types always sit top-right", RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }
}
