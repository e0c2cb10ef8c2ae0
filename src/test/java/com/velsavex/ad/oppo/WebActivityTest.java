/*
 * Checks that WebActivity's web view loads the privacy page for this package.
 */
package com.velsavex.ad.oppo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends HostTest {
    @Test
    public void loadsThePrivacyPageOfThePackage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView view = web.findViewById(R.id.wv_webview);
        assertEquals("https://pages.example/xcx/html/index.html", shadowOf(view).getLastLoadedUrl());
    }
}
