/*
 * Reads the device's current ringer mode from the platform audio service.
 */
package com.ixtavio.cmn.an.syssvc.audio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioTool {

    /**
     * AudioManager's ringer mode: 0 silent, 1 vibrate, 2 normal.
     */
    public static int getRingerMode(Context context) {
        // The value comes straight from AudioManager, so compare it with its RINGER_MODE
        // constants.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }
}
