/*
 * Walks the app's start as a player would and saves screenshots along the way. It grants any
 * permissions the splash requested and reports them granted, lets the splash hand over, then
 * builds MainActivity from the intent the splash started. It accepts the privacy dialog and
 * presses the banner and interstitial buttons. Each shot draws a view into an ARGB bitmap and
 * writes a PNG under target/screens/, so the views must already have a size.
 */
package com.velsavex.game;

import static com.velsavex.ad.oppo.HostTest.idle;
import static com.velsavex.ad.oppo.HostTest.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velsavex.ad.oppo.R;
import com.velsavex.ad.oppo.Splash;
import com.velsavex.ad.oppo.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the launcher's splash ad runs its course into the main activity, and a
 * screenshot of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        // The player grants the permissions the splash asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, which equals PERMISSION_GRANTED for each requested
            // permission.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            idle(100);
        }
        shot(splash.getWindow().getDecorView(), "1-splash-ad");
        idle(3000);
        // Robolectric does not launch the started intent itself, so the main activity is built
        // from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(100);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The Splash dialog is the loading screen; any other shown dialog is saved as the
            // privacy dialog.
            shot(d.getWindow().getDecorView(), d instanceof Splash ? "2-loading" : "3-privacy-dialog");
        }
        // The latest dialog is taken to be the privacy dialog; accepting it leaves the main
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        idle(2000);
        shot(main.getWindow().getDecorView(), "4-main");
        press(main, "showBanner");
        shot(main.getWindow().getDecorView(), "5-banner");
        press(main, "showInterstitial");
        shot(main.getWindow().getDecorView(), "6-native-interstitial");
    }

    static void press(MainActivity main, String button) {
        withText(main.getWindow().getDecorView(), button).performClick();
        idle(500);
    }

    static void shot(View v, String name) throws Exception {
        // createBitmap throws if the view has zero width or height, so it must be laid out first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
