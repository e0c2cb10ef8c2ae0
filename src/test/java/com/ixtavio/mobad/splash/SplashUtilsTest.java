/*
 * Tests the static SplashUtils helpers. containsView must search every nested group and return
 * false for a non-group or null root. isAspectLess must compare width over height strictly. The
 * three bitmap loaders run on a 540x960 PNG and return null when the path is empty, missing or
 * null.
 */
package com.ixtavio.mobad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashUtilsTest {

    @Test
    public void containsViewSearchesEveryNestedGroup() {
        Application context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        TextView label = new TextView(context);
        FrameLayout nested = new FrameLayout(context);
        View deep = new View(context);
        root.addView(label);
        root.addView(nested);
        nested.addView(deep);
        assertTrue(SplashUtils.containsView(root, label));
        // The label is a leaf that comes before the group holding the target, so the search must
        // go on past it.
        assertTrue("a leaf child before the group does not end the search", SplashUtils.containsView(root, deep));
        assertFalse(SplashUtils.containsView(root, new View(context)));
        // The label is not a view group, so it can contain nothing.
        assertFalse(SplashUtils.containsView(label, deep));
        assertFalse(SplashUtils.containsView(null, deep));
    }

    @Test
    public void isAspectLessComparesWidthOverHeight() {
        // 9/16 = 0.5625 is less than 3/4 = 0.75.
        assertTrue(SplashUtils.isAspectLess(9, 16, 3, 4));
        assertFalse(SplashUtils.isAspectLess(3, 4, 9, 16));
        // 18/32 equals 9/16, so equal ratios are not less.
        assertFalse(SplashUtils.isAspectLess(9, 16, 18, 32));
    }

    @Test
    public void bitmapHelpersDecodeScaleAndFit() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = file.getPath();
        // The scaled load gives exactly the requested size, here twice the source on each side.
        Bitmap scaled = SplashUtils.loadBitmapScaled(path, 1080, 1920);
        assertEquals("1080x1920", scaled.getWidth() + "x" + scaled.getHeight());
        Bitmap raw = SplashUtils.loadBitmapRaw(path, 100, 100);
        // 540/4 = 135 and 960/4 = 240. A factor of 8 would give 67x120, which is under 100 wide.
        assertEquals("subsampled by 4, still covering 100x100", "135x240", raw.getWidth() + "x" + raw.getHeight());
        Bitmap fitted = SplashUtils.loadBitmap(path, 100, 100);
        // The fitted load keeps the aspect ratio inside 100x100: the height fills 100 and the
        // width is 540/960*100 = 56.25, stored as 56.
        assertEquals("56x100", fitted.getWidth() + "x" + fitted.getHeight());
        assertNull(SplashUtils.loadBitmapScaled("", 100, 100));
        assertNull(SplashUtils.loadBitmapRaw(path + ".missing", 100, 100));
        assertNull(SplashUtils.loadBitmap(null, 100, 100));
    }
}
