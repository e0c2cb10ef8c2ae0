package com.ixtavio.cmn.an.io.assets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.logan.LoganLog;

import java.io.InputStream;

public final class AssetsTool {

    /**
     * Decodes the named image from the app's assets. A missing or unreadable asset gives null.
     */
    public static Drawable getDrawable(Context context, String name) {
        // try-with-resources closes the asset stream on success and on failure alike.
        try (InputStream in = context.getAssets().open(name)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            // Any exception, including a missing asset, is logged and returned as null rather than
            // thrown.
            LoganLog.error("AssetsTool", "getDrawable " + name, e);
            return null;
        }
    }
}
