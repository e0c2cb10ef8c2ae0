/*
 * Builds the bottom call-to-action bar of a splash. Callers set the text and type through the
 * chained setters, then call apply, which builds the button from those two fields. Nothing is
 * drawn until apply runs.
 */
package com.ixtavio.mobad.splash.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.display.DisplayTool;
import com.ixtavio.cmn.an.text.StringTool;

/**
 * Full-width bar at the bottom of a splash holding one rounded call-to-action button. Button type
 * 1 (download) is drawn orange, any other type blue.
 */
public class ClickBarView extends FrameLayout {
    private String buttonText;
    private int buttonType;

    public ClickBarView(Context context) {
        super(context);
    }

    public ClickBarView setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public ClickBarView setButtonType(int buttonType) {
        this.buttonType = buttonType;
        return this;
    }

    public void apply() {
        // Clears any earlier button, so calling apply again after changing the text or type leaves
        // one button, not two.
        removeAllViews();
        TextView button = new TextView(getContext());
        // A null or empty text falls back to a fixed default label.
        button.setText(StringTool.isNullOrEmpty(buttonText) ? "点击查看" : buttonText);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(buttonType == 1 ? Color.parseColor("#f57c00") : Color.parseColor("#1e6fd9"));
        background.setCornerRadius(DisplayTool.dipToPx(getContext(), 22));
        button.setBackground(background);
        // The button is 44dp tall with a 22dp corner radius, so its ends are fully round. It has
        // 16dp side margins and a 22dp bottom margin.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayTool.dipToPx(getContext(), 44));
        params.leftMargin = params.rightMargin = DisplayTool.dipToPx(getContext(), 16);
        params.bottomMargin = DisplayTool.dipToPx(getContext(), 22);
        addView(button, params);
    }
}
