// Stand-in for the ad network's SDK (com.qq.e.*) and its ad server: a plain replacement, not the
// real SDK. Ads fill from inventory.properties beside this file, one line per position id;
// unknown ids get no ad. Every callback is posted to the main looper.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.io.InputStream;
import java.util.Properties;

public final class AdInventory {
    /** The error of a position id with no ad in the inventory. */
    public static final int NO_AD = 5004;
    private static Properties ads;

    /**
     * The ad's fields: title, description, pattern type, app ad, icon URL, image URLs and template
     * render result, or null for an unknown position id.
     */
    public static synchronized String[] find(String posId) {
        if (ads == null) {
            ads = new Properties();
            try (InputStream in = AdInventory.class.getResourceAsStream("inventory.properties")) {
                ads.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("inventory.properties", e);
            }
        }
        String line = posId == null ? null : ads.getProperty(posId);
        return line == null ? null : line.split("\\|", -1);
    }

    public static AdError noAd(String posId) {
        return new AdError(NO_AD, "no ad for position " + posId);
    }

    public static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** What an ad shows: its text in white on one solid colour. */
    public static TextView placeholder(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinHeight((int) (120 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
