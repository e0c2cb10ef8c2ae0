/*
 * Robolectric tests that drive SplashViewManager with a video ad whose material is a file path,
 * with one SplashFixture serving as both host arguments and recording what the splash reports in
 * its events list. The first test plays a registered 5000 ms file, toggles sound through the
 * on-screen button and the hardware volume keys, lets the video end the splash, and checks that
 * destroy puts back whichever window callback was installed before. The second test gives a path
 * that does not exist and expects the error to be reported at once.
 */
package com.ixtavio.mobad.splash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.wrapper.AdDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSplashTest {

    @Test
    public void playsLocalFileAndTurnsSoundOnAndOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashFixture host = new SplashFixture(activity);
        File video = new File(activity.getCacheDir(), "splash.mp4");
        video.createNewFile();
        // Registers a 5000 ms duration with no preparation delay for this path, so the shadow
        // player knows the file; the 5 s idle further down reaches exactly its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A one-element array lets the lambda hand out the shadow, since a captured local must be
        // effectively final.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        AdDataHolder.AdDataWrapper ad = host.ad(4);
        ad.materialData.setMaterialFileList(Collections.singletonList(new MaterialFileData(video.getPath())));
        SplashViewManager manager = new SplashViewManager(activity, host, host);
        manager.createSplashView(ad);
        activity.setContentView(manager.getSplashView());
        // Runs the main-looper tasks that prepare and start the player; without it the state would
        // not yet be STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals("starts muted", 0f, player[0].getLeftVolume(), 0f);

        // The first ImageView with a click listener is taken as the sound toggle; each click flips
        // the left volume between 0 and 1.
        View volume = SplashFixture.find(manager.getSplashView(), v -> v instanceof ImageView && v.hasOnClickListeners());
        volume.performClick();
        assertEquals(1f, player[0].getLeftVolume(), 0f);
        volume.performClick();
        assertEquals(0f, player[0].getLeftVolume(), 0f);

        // Keys go through the decor view so they reach the window callback the manager installed;
        // volume-up always unmutes, while volume-down mutes only when the ringer is silent.
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1f, player[0].getLeftVolume(), 0f);
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("volume-down with the ringer on keeps sound", 1f, player[0].getLeftVolume(), 0f);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("volume-down in silent mode mutes", 0f, player[0].getLeftVolume(), 0f);

        // Advancing 5 s plays the 5000 ms video to its end, which closes the splash after its
        // "rendered" event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the splash ends with the video", asList("rendered", "close false"), host.events);
        manager.destroy();
        assertSame("the window callback is given back", activity, activity.getWindow().getCallback());

        // A dynamic proxy that forwards every Window.Callback call to the activity acts as a
        // host's own callback; destroy must restore this wrapper rather than the activity.
        Window.Callback wrapper = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> method.invoke(activity, args));
        activity.getWindow().setCallback(wrapper);
        SplashViewManager second = new SplashViewManager(activity, host, host);
        second.createSplashView(ad);
        second.destroy();
        assertSame("a host's own callback is given back", wrapper, activity.getWindow().getCallback());
    }

    @Test
    public void unplayableVideoReports10208() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashFixture host = new SplashFixture(activity);
        AdDataHolder.AdDataWrapper ad = host.ad(11);
        // The file does not exist, and the assertion follows with no looper idle, so the error
        // event must be sent during createSplashView itself.
        ad.materialData.setMaterialFileList(Collections.singletonList(new MaterialFileData("/missing.mp4")));
        new SplashViewManager(activity, host, host).createSplashView(ad);
        assertEquals(asList("error 10208"), host.events);
    }
}
