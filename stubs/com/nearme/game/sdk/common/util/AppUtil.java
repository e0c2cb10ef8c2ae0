// Stand-in for the game platform SDK (com.nearme.game.sdk): a plain replacement, see GameCenterSDK.
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class AppUtil {
    /** Ends the process; replaceable, so that a test run's JVM lives on. */
    public static Runnable processKiller = () -> Process.killProcess(Process.myPid());

    public static void exitGameProcess(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        processKiller.run();
    }
}
