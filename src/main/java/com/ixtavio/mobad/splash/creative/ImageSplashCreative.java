/*
 * Shows a single-image splash. initViews stacks a full-screen ImageView under a full-size
 * contentLayout inside container. bindAd decodes the first file of the first material, scaled to
 * the screen, and adds the top-left logo and an ad-click target. It then adds the skip control,
 * starts the countdown and reports onRendered. destroy removes the image and recycles its bitmap.
 */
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
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.result.AdResult;
import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashUtils;

import java.util.List;

public final class ImageSplashCreative extends BaseSplashCreative {
    private ImageView imageView;

    private Bitmap bitmap;

    public ImageSplashCreative(Context context, SplashEventListener listener, View view, FrameLayout media, List<View> clickViews) {
        super(context, listener, view, media, clickViews);
    }

    @Override
    public final void bindAd(AdResult.Item item) {
        // A null adItemData or a null first material makes this do nothing, with no error and no
        // onRendered.
        AdItemData adItemData = item.adItemData;
        if (adItemData != null) {
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                this.addTopLeftView(adItemData);
                // Binding to contentLayout, which covers the whole screen above the image, reports
                // taps on it as NonClickBt ad clicks.
                this.bindClickAction(this.contentLayout,
                        adItemData, ClickType.NonClickBt);

                List<MaterialFileData> files = materialData.getMaterialFileList();
                if (files != null) {
                    if (files.size() > 0) {
                        if (files.get(0) != null) {
                            this.bitmap = SplashUtils.loadBitmapScaled(files.get(0)
                                    .getPath(), DisplayTool.getScreenWidth(this.context), DisplayTool.getScreenHeight(this.context));
                            // A failed decode reports error 10208 and returns before the skip
                            // view, countdown and onRendered, so no close is ever scheduled.
                            if (this.bitmap == null) {
                                this.listener.onError(10208, AdErrors.getMessage(10208));
                                return;
                            }

                            // When isAspectLess holds, MATRIX draws the bitmap through the image
                            // matrix instead of the FIT_XY stretch set in initViews.
                            if (SplashUtils.isAspectLess(DisplayTool.getScreenHeight(this.context),
                                    DisplayTool.getScreenWidth(this.context), this.bitmap.getHeight(),
                                    this.bitmap.getWidth())) {
                                this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                            }

                            this.imageView.setImageBitmap(this.bitmap);
                        }
                    }
                }

                // The media layout is used only when item.adData is valid. A null or empty file
                // list still reaches this point and renders with no image.
                this.addSkipView(ImageSplashCreative.isAdValid(item.adData), adItemData);
                this.startCountdown(adItemData);
                if (this.listener != null) {
                    this.listener.onRendered();
                    return;
                }
            }
        }
    }

    @Override
    public final void destroy() {
        try {
            if (this.imageView != null) {
                this.container.removeView(this.imageView);
            }

            // Recycles at most once; nulling the field keeps a second destroy from touching the
            // bitmap.
            if (this.bitmap != null && (!this.bitmap.isRecycled())) {
                this.bitmap.recycle();
                this.bitmap = null;
                LoganLog.debug("ImgSplash", "mImgBitmap.recycle()");
            }

            // Countdown ends and delayed closes check listener for null, so they report nothing
            // after destroy.
            this.listener = null;
        } catch (Exception e) {
            LoganLog.debug("ImgSplash", "");
        }
    }

    @Override
    public final void initViews() {
        // The image is added to container before contentLayout, so contentLayout and its controls
        // sit above it.
        this.imageView = new ImageView(this.context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        this.container.addView(this.imageView, layoutParams);
        this.contentLayout = new RelativeLayout(this.context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.container.addView(this.contentLayout, layoutParams);
    }

    @Override
    public final void pause() {
    }
}
