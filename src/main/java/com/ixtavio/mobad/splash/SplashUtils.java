/*
 * Static helpers for splash ads. They load bitmaps from a file path, check whether a click type is
 * enabled for an ad's first material, compare aspect ratios, search a view tree, pick a default
 * splash width, test whether an activity is still usable, and set a view background on any API
 * level. The three bitmap loaders return null when the path is null or empty, and also when
 * decoding throws, after logging the error. The helpers keep no state, so they can be called in
 * any order.
 */
package com.ixtavio.mobad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.an.io.image.BitmapTool;
import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

public final class SplashUtils {

    /**
     * Decodes through loadBitmapRaw, then scales to exactly the requested width with a height that
     * keeps the decoded bitmap's aspect ratio. The height argument only bounds the decode. If
     * decoding yields null, or the width is zero, the exception that follows is caught here and
     * null is returned.
     */
    public static Bitmap loadBitmapScaled(String path, int width, int height) {
        if (!StringTool.isNullOrEmpty(path)) {
            try {
                Bitmap bitmap = SplashUtils.loadBitmapRaw(path, width, height);
                // The multiplication happens before the integer division. For example, width 720
                // and a 1080x1920 bitmap give 720 * 1920 / 1080 = 1280.
                return BitmapTool.scale(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
            } catch (Throwable th) {
                LoganLog.error("Utils", "", th);
            }
        }
        return null;
    }

    /**
     * Returns whatever BitmapTool.decodeRaw produces, or null on an empty path or on any
     * Throwable, which is logged.
     */
    public static Bitmap loadBitmapRaw(String path, int width, int height) {
        if (!StringTool.isNullOrEmpty(path)) {
            try {
                return BitmapTool.decodeRaw(path, width, height);
            } catch (Throwable th) {
                LoganLog.error("Utils", "", th);
            }
        }
        return null;
    }

    /**
     * Same contract as loadBitmapRaw, but it goes through BitmapTool.decode.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (!StringTool.isNullOrEmpty(path)) {
            try {
                return BitmapTool.decode(path, width, height);
            } catch (Throwable th) {
                LoganLog.error("Utils", "", th);
            }
        }
        return null;
    }

    /**
     * Only the first material of the ad is checked, so the material list must not be empty; get(0)
     * is outside any try. A null ad item or a null first material gives false. A null clickType
     * makes the switch throw.
     */
    public static boolean isValidClickWithInteraction(AdItemData adItemData, ClickType clickType) {
        boolean valid = false;
        if (adItemData != null) {
            MaterialData material = adItemData.getMaterialDataList().get(0);
            if (material != null) {
                // Each supported click type maps to its own interaction flag on the material, and
                // any nonzero flag counts as valid. Click types without a case here stay false.
                switch (clickType) {
                    case ClickBt:
                        if (material.getClickBtInteraction() != 0) {
                            valid = true;
                            break;
                        }
                        break;
                    case NonClickBt:
                        if (material.getNonClickBtInteraction() != 0) {
                            valid = true;
                            break;
                        }
                        break;
                    case Video:
                        if (material.getVideoInteraction() != 0) {
                            valid = true;
                            break;
                        }
                        break;
                    case FloatLayerClickBt:
                        if (material.getFloatLayerClickBtInteraction() != 0) {
                            valid = true;
                            break;
                        }
                        break;
                    case FloatLayerNonClickBt:
                        if (material.getFloatLayerNonClickBtInteraction() != 0) {
                            valid = true;
                            break;
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        LoganLog.debug("Utils", "isValidClickWithInteraction result =" + valid);
        return valid;
    }

    // True when the x size has a smaller width/height ratio than the y size.
    public static boolean isAspectLess(int xWidth, int xHeight, int yWidth, int yHeight) {
        // Cross-multiplying compares widthX/heightX with widthY/heightY without any division. For
        // example, 9x16 against 16x9 gives 81 < 256, so it returns true.
        return xWidth * yHeight < xHeight * yWidth;
    }

    /**
     * A depth-first search that first looks at the direct children through indexOfChild and then
     * recurses into each child ViewGroup. A container that is not a ViewGroup, or a null argument,
     * gives false. The container itself never counts as containing itself.
     */
    public static boolean containsView(View container, View content) {
        if (container == null || content == null) {
            return false;
        }
        ViewGroup group;
        if (container instanceof ViewGroup) {
            group = (ViewGroup) container;
        } else {
            group = null;
        }
        if (group == null) {
            return false;
        }
        if (group.indexOfChild(content) >= 0) {
            return true;
        }
        int i = 0;
        while (i < group.getChildCount()) {
            if (group.getChildAt(i) instanceof ViewGroup && containsView(group.getChildAt(i), content)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public static int getSplashWidth(Context context) {
        if (context != null) {
            // The width is 0.3778 of the screen height, rounded to the nearest pixel by adding 0.5
            // before truncating. For example, a height of 1920 gives 725.376 + 0.5, which
            // truncates to 725.
            return (int) ((ScreenTool.getScreenHeight(context) * 0.3778f) + 0.5f);
        }
        // A null context falls back to a fixed width.
        return 504;
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null activity, or one that is finishing or destroyed, counts as not alive.
        return !(activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            // View.setBackground only exists from API 16, so older devices use
            // setBackgroundDrawable. Nothing happens when either argument is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
