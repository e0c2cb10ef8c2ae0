// Stand-in for the ad SDK (com.heytap.msp.mobad.api), which is an ad service and is not rebuilt.
// Not an SDK class: the shared part of the stand-in. Whether an ad fills is decided from the
// inventory in mobad_stub.json beside this file (position id -> entry; unknown ids fail), every
// callback is posted to the main looper, and what an ad shows is a plain placeholder view.
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public final class MobAdStub {
    /** The inventory; a test may change it, and null reads the file again. */
    public static JSONObject data;

    static JSONObject data() {
        if (data == null) {
            try (InputStream in = MobAdStub.class.getResourceAsStream("mobad_stub.json")) {
                data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /** The inventory entry of a position id; an unknown id gives a failing entry. */
    public static JSONObject position(String posId) {
        JSONObject p = data().optJSONObject("positions").optJSONObject(posId);
        return p != null ? p : new JSONObject(Map.of("fill", false, "code", 10001, "msg", "unknown position id"));
    }

    public static void post(long delayMs, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** A coloured panel that names the ad (a tap on it is a click) and one button. */
    public static View view(Context c, String text, int color, String button,
                            View.OnClickListener onTap, View.OnClickListener onButton) {
        LinearLayout box = new LinearLayout(c);
        box.setBackgroundColor(color);
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(18);
        t.setPadding(32, 32, 32, 32);
        t.setOnClickListener(onTap);
        box.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        Button b = new Button(c);
        b.setText(button);
        b.setOnClickListener(onButton);
        box.addView(b);
        return box;
    }

    public static Dialog dialog(Activity a, View v) {
        Dialog d = new Dialog(a);
        d.setCancelable(false);
        d.setContentView(v);
        d.show();
        return d;
    }
}
