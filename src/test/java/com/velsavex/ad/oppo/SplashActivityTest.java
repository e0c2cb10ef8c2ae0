/*
 * Tests of the launcher splash: with permissions granted up front it shows the first splash
 * position that fills, skipping SPLASH_FAIL_1. It starts MainActivity and finishes after about 3
 * s, or at once when no position fills.
 */
package com.velsavex.ad.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdStub;
import com.velsavex.game.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends HostTest {
    @Before
    public void permissionsGranted() {
        // Granted before the activity is built, so the splash never waits on a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void showsTheFirstFillingSplashThenOpensTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        View decor = splash.getWindow().getDecorView();
        assertNull(withText(decor, "AD SPLASH_FAIL_1"));
        assertNotNull(withText(decor, "AD SPLASH_OK_1"));
        // Nothing is started while the ad is on screen; the game opens only after the 3 s idle.
        assertNull(nextStarted());
        idle(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensTheGameWhenNoSplashFills() throws Exception {
        // With SPLASH_OK_1 unfilled no position fills, and the game opens within 100 ms.
        MobAdStub.position("SPLASH_OK_1").put("fill", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
