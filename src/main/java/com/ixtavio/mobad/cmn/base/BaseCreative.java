package com.ixtavio.mobad.cmn.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * Base of every creative: touch coordinates, the small ad mark and the display checks. The
 * subclass builds its own views; this constructor does not call initViews.
 */
public abstract class BaseCreative {
    private final Context context;
    /**
     * Four slots for touch coordinates, which the subclasses fill.
     */
    protected int[] touchCoords = new int[4];
    protected View logoView;
    protected View bottomLeftView;

    public BaseCreative(Context context) {
        this.context = context;
    }

    /**
     * The ad mark: a small white label on translucent black.
     */
    protected void initLogoView(AdItemData adItemData) {
        TextView mark = new TextView(context);
        // A fixed label that is not taken from resources.
        mark.setText("广告");
        mark.setTextColor(Color.WHITE);
        mark.setTextSize(10);
        // 4dp of side padding, which is 12px at density 3.
        int padding = ScreenTool.dipToPx(context, 4);
        mark.setPadding(padding, 0, padding, 0);
        // Alpha 102 of 255 is black at 40% opacity.
        mark.setBackgroundColor(Color.argb(102, 0, 0, 0));
        logoView = mark;
    }

    protected RelativeLayout.LayoutParams createLogoLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The landscape bar's bottom-left view is the same ad mark.
     */
    protected void initBottomBar(AdItemData adItemData) {
        initLogoView(adItemData);
        bottomLeftView = logoView;
    }

    protected RelativeLayout.LayoutParams createLayoutParams() {
        return createLogoLayoutParams();
    }

    /**
     * The first material's button text, or the view label.
     */
    protected String getBottomText(AdItemData adItemData) {
        // Reads only the first material, so an empty list throws IndexOutOfBoundsException.
        String text = adItemData.getMaterialDataList().get(0).getClickButtonText();
        // Null or empty text gives the view label, while whitespace-only text is kept.
        return StringTool.isNullOrEmpty(text) ? "点击查看" : text;
    }

    protected boolean isNotchScreen() {
        // Display cutouts exist from API 28 and need an activity's window; anything else reports
        // false.
        if (Build.VERSION.SDK_INT >= 28 && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            // Insets are null before the decor view is attached, so a call made too early reports
            // false.
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * A tall display of 18:9 or longer.
     */
    protected boolean isFullScreen() {
        int width = ScreenTool.getScreenWidth(context);
        int height = ScreenTool.getScreenHeight(context);
        // The factor 1.86 lets 18:9 (2.0) and nearly 18:9 panels pass. 1080x2010 qualifies, but
        // 1080x1920 (1.78) does not. max and min make the check independent of orientation.
        return Math.max(width, height) >= 1.86f * Math.min(width, height);
    }

    /**
     * A host's skip control whose close views do not all lie inside it.
     */
    protected void onSkipViewInvalid() {
        LoganLog.warn("BaseCreative", "custom skip view invalid: a click view lies outside it");
    }

    public abstract void initViews();

    public abstract void destroy();

    public void pause() {
    }

    public abstract void reset();
}
