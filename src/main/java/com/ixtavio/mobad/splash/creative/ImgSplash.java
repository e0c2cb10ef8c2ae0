package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.display.DisplayTool;
import com.ixtavio.mobad.ad.AdErrors;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.result.AdResult;
import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashUtils;

import java.util.List;

/**
 * Portrait image splash: the image fills the screen above the host's logo strip (the bottom
 * view), with the ad mark, click bar and skip control over it.
 */
public class ImgSplash extends BaseSplashCreative {
    private ImageView imageView;

    private Bitmap bitmap;

    public ImgSplash(Context context, SplashEventListener listener, View view, FrameLayout media, List<View> clickViews) {
        super(context, listener, view, media, clickViews);
    }

    /**
     * Full size above the bottom view, which attachBottomView gives id 1. Without it the rule is
     * ignored.
     */
    static RelativeLayout.LayoutParams aboveBottomView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The id 1 must match the id that attachBottomView gives. If only one side changes, the
        // image runs under the logo strip.
        layoutParams.addRule(RelativeLayout.ABOVE, 1);
        return layoutParams;
    }

    /**
     * Loads the first material file at the given width, keeping its aspect ratio, into the image
     * view, with ImageSplashCreative's MATRIX rule. A file that does not load reports 10208 and
     * gives null.
     */
    static Bitmap showImage(BaseSplashCreative creative, ImageView imageView, AdItemData adItemData, int width, int height) {
        // The item needs at least one material, because get(0) throws on an empty list.
        List<MaterialFileData> files = adItemData.getMaterialDataList().get(0).getMaterialFileList();
        // A null or empty file list is handled like a file that does not load.
        Bitmap bitmap = files == null || files.isEmpty() ? null : SplashUtils.loadBitmapScaled(files.get(0).getPath(), width, height);
        if (bitmap == null) {
            if (creative.listener != null) {
                creative.listener.onError(10208, AdErrors.getMessage(10208));
            }
            return null;
        }
        // MATRIX is set only when isAspectLess holds. Otherwise the FIT_XY from initViews stays.
        if (SplashUtils.isAspectLess(height, width, bitmap.getHeight(), bitmap.getWidth())) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    /**
     * The view is removed before its bitmap is recycled, and the listener is dropped so no close
     * is reported afterwards.
     */
    static void release(BaseSplashCreative creative, ImageView imageView, Bitmap bitmap) {
        creative.container.removeView(imageView);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        creative.listener = null;
        LoganLog.debug("ImgSplash", "released");
    }

    @Override
    public final void bindAd(AdResult.Item item) {
        AdItemData adItemData = item.adItemData;
        if (adItemData == null) {
            return;
        }
        // Example: on a 1920px-high screen where getSplashWidth gives 300, the image is loaded for
        // 1620px.
        int imageHeight = DisplayTool.getScreenHeight(context);
        if (bottomView != null) {
            attachBottomView();
            imageHeight -= SplashUtils.getSplashWidth(context);
        }
        addTopLeftView(adItemData);
        bindClickAction(contentLayout, adItemData, ClickType.NonClickBt);
        bitmap = showImage(this, imageView, adItemData, DisplayTool.getScreenWidth(context), imageHeight);
        // The listener already has 10208. No button, skip control or countdown is added, and
        // onRendered is not called.
        if (bitmap == null) {
            return;
        }
        addBottomButton(adItemData);
        addSkipView(isAdValid(item.adData), adItemData);
        startCountdown(adItemData);
        if (listener != null) {
            listener.onRendered();
        }
    }

    @Override
    public final void destroy() {
        release(this, imageView, bitmap);
        // A second destroy then passes null, which release leaves alone.
        bitmap = null;
    }

    /**
     * Runs during super(), so imageView must not get a field initializer.
     */
    @Override
    public final void initViews() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, aboveBottomView());
        contentLayout = new RelativeLayout(context);
        container.addView(contentLayout, aboveBottomView());
    }
}
