/*
 * Base class for the host tests: launch builds the game's main activity, then replaces the
 * plug-in's listener with one that records each report and forwards it to the original. Subclasses
 * call launch before press, count or main, since those read the fields it fills. idle advances the
 * main-looper clock, the only way delayed plug-in work runs here, and withText finds buttons and
 * ad views by their text. After each test the static data and the process killer are reset.
 */
package com.velsavex.ad.oppo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdStub;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.util.AppUtil;
import com.velsavex.game.GameApp;
import com.velsavex.game.MainActivity;
import com.velsavex.jni.JNIHelper;
import com.velsavex.sdk.IAdListeners;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the app's tests share: the game's main activity started with a listener that records what
 * the plug-in reports to it, the looper clock, views by text, and the stand-ins' data reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Captured when the class loads, before any test swaps it, so resetStandIns can always restore
     * the original killer.
     */
    static final Runnable KILL_PROCESS = AppUtil.processKiller;
    ActivityController<MainActivity> controller;
    MainActivity main;
    OppoAd ad;
    /**
     * Event keys in the order sent; results holds "fail <msg>" or "complete <type>" strings for
     * each outcome.
     */
    final List<String> events = new ArrayList<>();
    final List<String> results = new ArrayList<>();

    @After
    public void resetStandIns() {
        // These fields are static, so clearing them keeps one test's data from reaching the next.
        MobAdStub.data = null;
        GameCenterSDK.data = null;
        AppUtil.processKiller = KILL_PROCESS;
    }

    /** Starts the main activity as SplashActivity does, and lets the plug-in's lists load. */
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ad = ((GameApp) main.getApplication()).ad;
        // The original listener is kept so every call still reaches the host after being recorded.
        IAdListeners host = ad._iAdListeners;
        // The swap happens after setup, so reports made during onCreate are not recorded; only
        // work posted for later is.
        ad._iAdListeners = new IAdListeners() {
            public void sendEvent(String key, String value) {
                events.add(key);
                host.sendEvent(key, value);
            }

            public void doFail(String type, String msg) {
                results.add("fail " + msg);
                host.doFail(type, msg);
            }

            public void doComplete(String type) {
                results.add("complete " + type);
                host.doComplete(type);
            }
        };
        // One second lets the delayed loading started in setup run with the recording listener in
        // place.
        idle(1000);
    }

    /** Taps the host's button for this call and lets it run. */
    void press(String name) {
        // Throws NullPointerException if no shown view has exactly this text.
        withText(main.getWindow().getDecorView(), name).performClick();
        idle(500);
    }

    int count(String event) {
        return Collections.frequency(events, event);
    }

    static JSONObject local() {
        return JNIHelper.config.optJSONObject("local");
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown view whose text is exactly this, or null. */
    public static View withText(View root, String text) {
        // Requires exact text and isShown, so hidden or detached buttons never match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        // Depth-first in child order; the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent nextStarted() {
        // Takes the intent off the queue, so each call returns the next one, or null when none is
        // left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
