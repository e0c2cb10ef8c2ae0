package com.ixtavio.cmn.an.syssvc.screen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions. DisplayTool is the same tool under its other name.
 */
public class ScreenTool {

    /**
     * Rounds to the nearest pixel, so 47dp at density 3 gives 141.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, so the result follows the user's font size setting as well as the
        // density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Follows the current orientation, so width and height swap when the device rotates.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
