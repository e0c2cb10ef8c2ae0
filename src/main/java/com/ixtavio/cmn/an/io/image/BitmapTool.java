package com.ixtavio.cmn.an.io.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapTool {

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least width x
     * height, so it is not scaled to an exact size. A file that is not an image gives null.
     */
    public static Bitmap decodeRaw(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still covers the target. A 4000x3000 file for 1000x1000
        // gets 2 (2000x1500), since 4 would leave only 750 rows. Math.max keeps a zero target from
        // doubling without end.
        while (options.outWidth / (sampleSize * 2) >= Math.max(width, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(height, 1)) {
            sampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodeFile(path, options);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * decodeRaw, then scaled down to fit inside width x height with its aspect ratio kept.
     */
    public static Bitmap decode(String path, int width, int height) throws IOException {
        Bitmap bitmap = decodeRaw(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // The ratio is capped at 1, so a smaller bitmap is never enlarged. For example, 2000x1500
        // into 1000x1000 gives 0.5 and is scaled to 1000x750.
        float ratio = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        return ratio < 1f ? scale(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio)) : bitmap;
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
