/*
 * A base for landscape splash creatives that builds the chrome they share. It positions the
 * inherited bottom-left view, adds a translucent 60dp bar along the bottom with call-to-action
 * text, and can add the host app's icon, name and description. It also creates a skip or countdown
 * label at the top right of the content area. The superclass receives null for the skip view and
 * view list, and the provider is kept here for the app name and description. createBottomBar must
 * run before updateBottomText, because it creates the text view that updateBottomText writes to.
 */
package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.assets.AssetsTool;
import com.ixtavio.cmn.an.syssvc.pkg.PackageTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashProvider;
import com.ixtavio.mobad.splash.SplashUtils;

public abstract class LandSplashBaseView extends BaseSplashCreative {
    /**
     * Asset drawn to the right of the bottom-bar text.
     */
    private final String rightSideImgName = "opos_module_biz_ui_land_splash_bottom_bar_right_side_img.png";
    /**
     * Stays null until createBottomBar runs.
     */
    protected TextView bottomBarText;
    private ImageView iconView;
    protected RelativeLayout bottomBarLayout;
    private TextView appNameView;
    private TextView appDescView;
    /**
     * Read only when the material asks for app info, to fill the name and description views.
     */
    private SplashProvider splashProvider;

    public LandSplashBaseView(Context context, SplashEventListener splashListener, SplashProvider splashProvider, View customLogoView) {
        super(context, splashListener, customLogoView, null, null);
        this.splashProvider = splashProvider;
    }

    @Override
    protected final void addBottomLeftView(AdItemData adItemData) {
        initBottomBar(adItemData);
        final RelativeLayout.LayoutParams layoutParams = createLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = ScreenTool.dipToPx(context, 27);
        layoutParams.bottomMargin = ScreenTool.dipToPx(context, 17);
        contentLayout.addView(bottomLeftView, layoutParams);
    }

    protected final void createBottomBar(MaterialData materialData) {
        this.bottomBarLayout = new RelativeLayout(context);
        this.bottomBarLayout.setId(2);
        // An alpha of 102 out of 255 makes the bar roughly 40 percent opaque black.
        this.bottomBarLayout.setBackgroundColor(Color.argb(102, 0, 0, 0));
        this.bottomBarText = new TextView(context);
        this.bottomBarText.setTextColor(Color.parseColor("#ffffff"));
        this.bottomBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.bottomBarText.setGravity(Gravity.CENTER);
        Drawable rightSideImg = AssetsTool.getDrawable(context, rightSideImgName);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set here.
        // The width is half of 16sp, and the image runs from 0.96sp to 13.6sp vertically.
        rightSideImg.setBounds(0, ScreenTool.spToPx(this.context, 0.96f), ScreenTool.spToPx(this.context, 16) / 2, ScreenTool.spToPx(this.context, 13.6f));
        this.bottomBarText.setCompoundDrawables(null, null, rightSideImg, null);
        // The padding equals the image width, half of 16sp.
        this.bottomBarText.setCompoundDrawablePadding(ScreenTool.spToPx(this.context, 16) / 2);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_VERTICAL);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParam.rightMargin = ScreenTool.dipToPx(context, 27);
        this.bottomBarLayout.addView(bottomBarText, textParam);
        // The icon, name and description are added only when the material is non-null and
        // showAppInfo is set. Otherwise the bar holds just the text.
        if (materialData != null && materialData.showAppInfo) {
            int APP_ICON_ID = 5;
            iconView = new ImageView(context);
            iconView.setId(APP_ICON_ID);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The icon is the host app's own launcher icon. If it is null, the ImageView stays
            // empty but still takes up 50x50dp.
            Drawable icon = PackageTool.getAppIcon(context, context.getPackageName());
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
            RelativeLayout.LayoutParams iconViewParam = new RelativeLayout.LayoutParams(ScreenTool.dipToPx(context, 50), ScreenTool.dipToPx(context, 50));
            iconViewParam.leftMargin = ScreenTool.dipToPx(context, 39);
            iconViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            this.bottomBarLayout.addView(iconView, iconViewParam);

            int APP_NAME_ID = 6;
            appNameView = new TextView(context);
            appNameView.setId(APP_NAME_ID);
            appNameView.setTextColor(Color.parseColor("#ffffff"));
            appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            appNameView.setGravity(Gravity.CENTER);
            appNameView.setMaxEms(15);
            appNameView.setEllipsize(TextUtils.TruncateAt.END);
            appNameView.setSingleLine();
            appNameView.setText(this.splashProvider.getAppName());
            RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenTool.dipToPx(context, 14));
            appNameParams.leftMargin = ScreenTool.dipToPx(context, 6);
            appNameParams.topMargin = ScreenTool.dipToPx(context, 17);
            // The name sits to the right of the icon, 17dp below the top of the bar. The
            // description below is placed under the name through id 6.
            appNameParams.addRule(RelativeLayout.RIGHT_OF, APP_ICON_ID);
            this.bottomBarLayout.addView(appNameView, appNameParams);

            appDescView = new TextView(context);
            // Alpha 0x7f makes the description text about half-opaque white.
            appDescView.setTextColor(Color.parseColor("#7fffffff"));
            appDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            appDescView.setGravity(Gravity.CENTER);
            appDescView.setMaxEms(15);
            appDescView.setEllipsize(TextUtils.TruncateAt.END);
            appDescView.setSingleLine();
            appDescView.setText(this.splashProvider.getAppDesc());
            RelativeLayout.LayoutParams appDescParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenTool.dipToPx(context, 12));
            appDescParams.leftMargin = ScreenTool.dipToPx(context, 6);
            appDescParams.topMargin = ScreenTool.dipToPx(context, 5);
            appDescParams.addRule(RelativeLayout.RIGHT_OF, APP_ICON_ID);
            appDescParams.addRule(RelativeLayout.BELOW, APP_NAME_ID);
            this.bottomBarLayout.addView(appDescView, appDescParams);
        }
        // The bar is full width and 60dp high, and it is added to the container rather than to
        // contentLayout.
        RelativeLayout.LayoutParams layoutBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenTool.dipToPx(this.context, 60));
        layoutBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bottomBarLayout, layoutBarParams);
    }

    /**
     * Needs createBottomBar to have run. A null ad item leaves the text unchanged.
     */
    protected final void updateBottomText(AdItemData adItemData) {
        if (adItemData != null) {
            bottomBarText.setText(getBottomText(adItemData));
            bottomBarText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * adItemData must be non-null. When skipping is enabled, the label uses the skip image at
     * 64x27dp. Otherwise it uses the countdown image at 30x30dp. Both are placed at the top right
     * of contentLayout, with getTopMargin dp from the top and 16dp from the right.
     */
    protected final void createSkipView(AdItemData adItemData) {
        super.skipText = new TextView(context);
        super.skipText.setGravity(Gravity.CENTER);
        super.skipText.setTextColor(Color.parseColor("#ffffff"));
        super.skipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        String path;
        if (adItemData.isSkipEnabled()) {
            path = this.skipImageName;
        } else {
            path = this.countdownImageName;
        }
        Drawable drawable = AssetsTool.getDrawable(this.context, path);
        SplashUtils.setBackgroundCompat(super.skipText, drawable);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                ScreenTool.dipToPx(this.context, adItemData.isSkipEnabled() ? 64 : 30),
                ScreenTool.dipToPx(this.context, adItemData.isSkipEnabled() ? 27 : 30));
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.topMargin = ScreenTool.dipToPx(this.context, getTopMargin());
        skipParams.rightMargin = ScreenTool.dipToPx(this.context, 16);
        super.contentLayout.addView(super.skipText, skipParams);
    }
}
