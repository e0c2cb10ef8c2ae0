// Stand-in for the game platform SDK (com.nearme.game.sdk), a platform service that is not
// rebuilt: it answers the age check from gamecenter_stub.json beside this file, shows a plain
// exit dialog and opens the more-games page named there.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class GameCenterSDK {
    private static GameCenterSDK instance;
    /** The platform's answers; a test may change them, and null reads the file again. */
    public static JSONObject data;
    private Context context;

    public static void init(String appSecret, Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new GameCenterSDK();
        }
        return instance;
    }

    static JSONObject data() {
        if (data == null) {
            try (InputStream in = GameCenterSDK.class.getResourceAsStream("gamecenter_stub.json")) {
                data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /** The player's verified age, or a failure code such as 1012 (may play) or 1013 (may not). */
    public void doGetVerifiedInfo(ApiCallback callback) {
        JSONObject v = data().optJSONObject("verified");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (v.has("age")) {
                callback.onSuccess(v.optString("age"));
            } else {
                callback.onFailure(v.optString("msg"), v.optInt("fail_code"));
            }
        });
    }

    /** Returns at once; the dialog's Exit calls exitGame, Cancel only closes it. */
    public void onExit(Activity activity, GameExitCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> callback.exitGame())
                .setNegativeButton("Cancel", null).show());
    }

    public void jumpLeisureSubject() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data().optString("more_games_url")))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "More games cannot be opened", Toast.LENGTH_SHORT).show();
        }
    }
}
