/*
 * Binds to the OppoAd held by GameApp, builds a column with a status line and one button per
 * plug-in call, then starts the plug-in with this activity as its listener. Callbacks update
 * result and lastEvent and redraw the status line. videoPending ties a reward or fail result to
 * the latest showVideo press.
 */
package com.velsavex.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavex.ad.oppo.OppoAd;
import com.velsavex.sdk.IAdListeners;

/**
 * The game's main activity as a plain host: it starts the ad plug-in, forwards restart and back,
 * offers one button per call a game makes, and shows on screen what the plug-in reports.
 */
public class MainActivity extends Activity implements IAdListeners {
    OppoAd ad;
    TextView status;
    String result = "";
    String lastEvent = "";
    boolean videoPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = ((GameApp) getApplication()).ad;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        String[] names = {"showVideo", "showBanner", "hideBanner", "showInterstitial", "showNativeMoreGame",
                "gotoYSIntent", "gotoMiniGameIntent", "showPrivacyAgreement", "gameExit"};
        // Must stay in the same order as names, because each button runs the call at its own
        // index.
        Runnable[] calls = {this::showVideo, () -> ad.showBanner("{\"location\":\"home\",\"isTimeRefresh\":false}"),
                () -> ad.hideBanner("home"), ad::showInterstitial, ad::showNativeMoreGame,
                ad::gotoYSIntent, ad::gotoMiniGameIntent, ad::showPrivacyAgreement, ad::gameExit};
        for (int i = 0; i < names.length; i++) {
            Button button = new Button(this);
            button.setText(names[i]);
            // Copied to a local so each lambda captures this iteration's call.
            Runnable call = calls[i];
            button.setOnClickListener(v -> call.run());
            layout.addView(button);
        }
        setContentView(layout);
        // Runs before ad.init, so the status line shows its empty form before any report arrives.
        show();
        ad.init(this, null, this, null, null);
        ad.initNativeInterstitial();
        ad.initNativeBanner();
    }

    void showVideo() {
        // Set before the call, so a result reported during showVideo itself is still counted.
        videoPending = true;
        ad.showVideo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ad.doRestart();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity. Leaving goes through the
        // plug-in's gameExit.
        ad.gameExit();
    }

    @Override
    public void sendEvent(String key, String value) {
        // Only the key is shown; the value is ignored.
        lastEvent = key;
        show();
    }

    /** Only the first result of each showVideo counts: a close after a play error also reports a fail. */
    @Override
    public void doFail(String type, String msg) {
        if (videoPending) {
            videoPending = false;
            result = type + ": no reward (" + msg + ")";
            show();
        }
    }

    @Override
    public void doComplete(String type) {
        if (videoPending) {
            videoPending = false;
            result = type + ": reward granted";
            show();
        }
    }

    void show() {
        status.setText("Result: " + result + "\nLast event: " + lastEvent);
    }
}
