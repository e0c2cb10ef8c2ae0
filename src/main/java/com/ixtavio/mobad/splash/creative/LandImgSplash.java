package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.syssvc.display.DisplayTool;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.result.AdResult;
import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashProvider;

/**
 * Landscape image splash: the image fills the screen under the 60dp bottom bar, whose text is
 * the click button.
 */
public class LandImgSplash extends LandSplashBaseView {
    private ImageView imageView;

    private Bitmap bitmap;

    public LandImgSplash(Context context, SplashEventListener splashListener, SplashProvider splashProvider, View customLogoView) {
        super(context, splashListener, splashProvider, customLogoView);
    }

    /**
     * The bar needs the provider, which is set only after super(), so it is built here and not in
     * initViews.
     */
    @Override
    public final void bindAd(AdResult.Item item) {
        AdItemData adItemData = item.adItemData;
        if (adItemData == null) {
            return;
        }
        // Loaded at full screen height, because unlike ImgSplash there is no logo strip to
        // subtract.
        bitmap = ImgSplash.showImage(this, imageView, adItemData, DisplayTool.getScreenWidth(context), DisplayTool.getScreenHeight(context));
        if (bitmap == null) {
            return;
        }
        // Relies on the same first material that showImage has already read.
        createBottomBar(adItemData.getMaterialDataList().get(0));
        // The text goes into the bar, so createBottomBar must come first.
        updateBottomText(adItemData);
        addBottomLeftView(adItemData);
        createSkipView(adItemData);
        // The image area reports clicks as NonClickBt and the bar reports them as ClickBt.
        bindClickAction(contentLayout, adItemData, ClickType.NonClickBt);
        bindClickAction(bottomBarLayout, adItemData, ClickType.ClickBt);
        startCountdown(adItemData);
        if (listener != null) {
            listener.onRendered();
        }
    }

    @Override
    public final void destroy() {
        ImgSplash.release(this, imageView, bitmap);
        bitmap = null;
    }

    /**
     * Runs during super(), so imageView must not get a field initializer.
     */
    @Override
    public final void initViews() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout = new RelativeLayout(context);
        container.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
