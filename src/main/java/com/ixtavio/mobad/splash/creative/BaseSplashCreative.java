/*
 * Builds and runs a splash ad screen. A white full-screen container holds the subclass's content,
 * a logo, a skip or countdown control, and an optional bottom view with a click bar. Subclasses
 * build their views in initViews during construction, then bindAd places the add* pieces and calls
 * startCountdown. A main-thread handler ticks once a second. The shared finished flag lets the
 * first of countdown end, skip click or ad click win, so later events do nothing. When addSkipView
 * turns on a host media layout, that layout replaces the built-in skip text, and an overlay checks
 * on attach that each click view lies inside it.
 */
package com.ixtavio.mobad.splash.creative;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.assets.AssetsTool;
import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.display.DisplayTool;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.cmn.view.EmptyView;
import com.ixtavio.mobad.ad.splash.SplashSkipView;
import com.ixtavio.mobad.cmn.base.BaseCreative;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.result.AdResult;
import com.ixtavio.mobad.splash.SplashEventListener;
import com.ixtavio.mobad.splash.SplashUtils;
import com.ixtavio.mobad.splash.widget.ClickBarView;

import java.util.Iterator;
import java.util.List;

public abstract class BaseSplashCreative extends BaseCreative implements EmptyView.AttachListener {
    /**
     * Receives the click and close events sent by the handlers below; the close paths check it for
     * null before calling.
     */
    protected SplashEventListener listener;
    protected Context context;

    protected TextView skipText;

    /**
     * Views that close the splash when the media layout is in use; stays null unless the
     * constructor got both a media layout and a non-empty list.
     */
    protected List<View> clickViews;
    /**
     * Whole seconds left; set by startCountdown and decremented once per countdown tick.
     */
    protected int countdown;
    /**
     * Set once by whichever of countdown end, skip click or ad click comes first; every tick and
     * click handler checks it, so anything after that does nothing.
     */
    protected boolean finished = false;

    protected RelativeLayout container;

    /**
     * Copied from addSkipView's argument, so hasMediaLayout stays false until addSkipView runs
     * with true.
     */
    protected boolean withFrame;

    /**
     * Wrapper that addSkipView creates around the media layout; the wrapper, not the media layout,
     * is what gets positioned.
     */
    protected RelativeLayout skipContainer;

    protected final String skipTextFormat = "\u8df3\u8fc7 %1$d";
    protected final String countdownFormat = "%1$d";
    protected final String skipImageName = "opos_module_biz_ui_splash_skip_bn_img.png";
    protected final String countdownImageName = "opos_module_biz_ui_splash_countdown_bn_img.png";

    /**
     * Has to exist before any add* method runs, since the logo, skip text and click bar are added
     * to it.
     */
    protected RelativeLayout contentLayout;
    /**
     * Stored by startCountdown and read by countdownTask to choose between the skip text and the
     * plain count.
     */
    private AdItemData adItem;

    protected View bottomView;
    /**
     * True only between attachBottomView and the next reset; addBottomButton adds nothing while it
     * is false.
     */
    private boolean hasBottomView = false;
    protected FrameLayout mediaLayout;

    /**
     * By the time initContainer and initViews run, this class's field initializers (handler and
     * both tasks) have already run, but a subclass's own initializers have not.
     */
    public BaseSplashCreative(Context context, SplashEventListener listener, View view, FrameLayout media, List<View> clickViews) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.bottomView = view;
        this.mediaLayout = media;

        // With a media layout but no click views, clickViews stays null, and onAttachedToWindow
        // later reports the skip view invalid.
        if (this.mediaLayout != null && clickViews != null && clickViews.size() > 0) {
            this.clickViews = clickViews;
        }

        // initContainer has to come first because initViews adds its views to container.
        this.initContainer();
        this.initViews();

        // Only applies when initViews has created contentLayout; a contentLayout built later does
        // not get this setting.
        if (this.contentLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.contentLayout.setForceDarkAllowed(false);
        }
    }

    /**
     * Reuses the last EmptyView among the layout's children, scanning from the end. If there is
     * none, it appends a new one. Either way this creative becomes the overlay's AttachListener.
     */
    private void attachOverlay(FrameLayout layout) {
        EmptyView overlay;
        int index = layout.getChildCount() - 1;
        while (true) {
            if (index < 0) {
                overlay = null;
                break;
            }

            View child = layout.getChildAt(index);
            if (child instanceof EmptyView) {
                overlay = ((EmptyView) child);
                LoganLog.debug("", "empty not null");
                break;
            }

            --index;
        }

        if (overlay == null) {
            overlay = new EmptyView(this.context);
            // The two ints are width and height, so the new overlay takes no space.
            layout.addView(overlay, 0, 0);
            LoganLog.debug("", "empty is null, new one");
        }

        overlay.setListener(this);
    }

    /**
     * Does nothing for a null view; null or empty text clears the view.
     */
    protected static void setTextSafe(TextView textView, String text) {
        if (textView != null) {
            if (StringTool.isNullOrEmpty(text)) {
                text = "";
            }

            textView.setText(text);
        }
    }

    protected static boolean isAdValid(AdData adData) {
        return adData != null && adData.isValid();
    }

    /**
     * Returns the item's skip position, unless the first material's creative type is 5 or 11,
     * which forces 0. For example, skip position 1 with creative type 11 gives 0, which
     * applyPosition places top-right. Needs a non-empty material list.
     */
    protected static int getLayoutType(AdItemData adItemData) {
        int skipPosition = adItemData.getSkipPosition();

        return adItemData.getMaterialDataList().get(0).getCreativeType() != 5
                && adItemData.getMaterialDataList().get(0).getCreativeType() != 11 ?
                skipPosition : 0;
    }

    /**
     * Removes every child of container, including the bottom view and content. hasBottomView goes
     * false, so addBottomButton stays off until attachBottomView runs again.
     */
    @Override
    public final void reset() {
        this.container.removeAllViews();
        this.hasBottomView = false;
    }

    /**
     * Type 1 sits bottom-right. Type 2 sits at the bottom, measured from the splash-width-tall
     * bottom view. Anything else sits top-right.
     */
    private void applyPosition(AdItemData adItemData, RelativeLayout.LayoutParams outParams) {
        // Uses the adjusted layout type, while addSkipView picks the parent from the raw skip
        // position. So skip position 2 with creative type 5 is placed top-right inside container.
        int layoutType = BaseSplashCreative.getLayoutType(adItemData);
        if (layoutType != 1) {
            if (layoutType != 2) {
                outParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                outParams.topMargin = DisplayTool.dipToPx(this.context, this.getTopMargin());
            } else {
                outParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                outParams.bottomMargin = SplashUtils.getSplashWidth(this.context) - DisplayTool.dipToPx(this.context, 47.0F);
            }
        } else {
            // For type 1, the offset rises from 22dp to 77dp when the first material has a click
            // bar, the same two values addBottomLeftView uses for the logo.
            float marginDp = 22.0F;
            if (adItemData.getMaterialDataList().get(0).hasClickBar) {
                marginDp = 77.0F;
            }

            outParams.bottomMargin = DisplayTool.dipToPx(this.context, marginDp);
            outParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Every type ends up right-aligned with a 16dp right margin.
        outParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        outParams.rightMargin = DisplayTool.dipToPx(this.context, 16.0F);
    }

    /**
     * The touch listener records touch-down coordinates in touchCoords[0..1] and touch-up in
     * [2..3]. It returns false, so the click listener still fires and passes those coordinates to
     * onClick.
     */
    protected final void bindClickAction(View view, final AdItemData adItemData, final ClickType clickType) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                        int action = event.getAction();
                        if (action != MotionEvent.ACTION_DOWN) {
                            if (action == MotionEvent.ACTION_UP) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                BaseSplashCreative.this.touchCoords[2] = x;
                                BaseSplashCreative.this.touchCoords[3] = y;
                            }
                        } else {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            BaseSplashCreative.this.touchCoords[0] = x;
                            BaseSplashCreative.this.touchCoords[1] = y;
                        }
                    }

                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // A click counts only before the splash has finished and only when SplashUtils
                    // accepts this click type for the item.
                    if (!BaseSplashCreative.this.finished && SplashUtils.isValidClickWithInteraction(adItemData, clickType)) {
                        BaseSplashCreative.this.listener.onClick(view, BaseSplashCreative.this.touchCoords,
                                adItemData, clickType);
                        // Removes only the base countdownTask. In the video subclass,
                        // videoCountdownTask stays posted but stops on its next run because
                        // finished is now set.
                        if (BaseSplashCreative.this.countdownTask != null) {
                            BaseSplashCreative.this.handler.removeCallbacks(BaseSplashCreative.this.countdownTask);
                        }

                        // Setting finished stops further countdown ticks and makes close and ad clicks
                        // do nothing. The close is reported 500ms later as onClose(false).
                        BaseSplashCreative.this.finished = true;
                        BaseSplashCreative.this.handler.postDelayed(BaseSplashCreative.this.finishTask,
                                500);
                    }
                }
            });
        }
    }

    /**
     * Places the logo bottom-left, 16dp from the left edge, at 22dp from the bottom, or 77dp when
     * the first material has a click bar.
     */
    protected void addBottomLeftView(AdItemData adItemData) {
        this.initLogoView(adItemData);
        RelativeLayout.LayoutParams layoutParams = this.createLogoLayoutParams();

        layoutParams.leftMargin = DisplayTool.dipToPx(this.context, 16.0F);
        // A null material list or a null first material counts as having no click bar.
        int marginDp = adItemData.getMaterialDataList() == null || adItemData.getMaterialDataList().get(0) == null ||
                !adItemData.getMaterialDataList().get(0).hasClickBar ? 22 : 77;

        layoutParams.bottomMargin = DisplayTool.dipToPx(this.context, marginDp);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.contentLayout.addView(this.logoView, layoutParams);
    }

    /**
     * The value is in dp: 27 on notch or full-screen displays, 22 otherwise.
     */
    protected final int getTopMargin() {
        return this.isNotchScreen() || this.isFullScreen() ? 27 : 22;
    }

    protected final void addTopLeftView(AdItemData adItemData) {
        this.initLogoView(adItemData);
        RelativeLayout.LayoutParams layoutParams = this.createLogoLayoutParams();
        layoutParams.topMargin = DisplayTool.dipToPx(this.context, this.getTopMargin());
        layoutParams.leftMargin = DisplayTool.dipToPx(this.context, 16.0F);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.contentLayout.addView(this.logoView, layoutParams);
    }

    /**
     * Builds the skip control and positions it with applyPosition. It has to run before
     * startCountdown, whose ticks write to skipText or to the media layout.
     */
    protected final void addSkipView(boolean withFrame, AdItemData adItemData) {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout parentLayout;
        // Stored first because hasMediaLayout reads it here and again in every later countdown
        // tick.
        this.withFrame = withFrame;
        if (this.hasMediaLayout()) {
            this.skipContainer = new RelativeLayout(this.context);
            // The media layout must not already have a parent, since ViewGroup.addView throws for
            // a child that has one.
            this.skipContainer.addView(this.mediaLayout);
            // Sets up the overlay whose attach triggers the click-view check in
            // onAttachedToWindow.
            this.attachOverlay(this.mediaLayout);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.applyPosition(adItemData, layoutParams);
            // Skip position 2 goes into container, where the bottom view also sits; every other
            // position goes into contentLayout.
            parentLayout = adItemData.getSkipPosition() == 2 ? this.container : this.contentLayout;
            parentLayout.addView(this.skipContainer, layoutParams);
        } else {
            this.skipText = new TextView(this.context);
            this.skipText.setGravity(Gravity.CENTER);
            this.skipText.setTextColor(Color.parseColor("#ffffff"));
            this.skipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            // Skippable items get a 64 by 27dp control with the skip image; the rest get a 30 by
            // 30dp badge with the countdown image.
            String imageName = adItemData.isSkippable() ? this.skipImageName : this.countdownImageName;

            SplashUtils.setBackgroundCompat(this.skipText, AssetsTool.getDrawable
                    (this.context, imageName));
            layoutParams = new RelativeLayout.LayoutParams(DisplayTool.dipToPx(this.context,
                    adItemData.isSkippable() ? 64.0F : 30.0F),
                    DisplayTool.dipToPx(this.context, adItemData.isSkippable() ? 27.0F : 30.0F));
            this.applyPosition(adItemData, layoutParams);
            parentLayout = adItemData.getSkipPosition() == 2 ? this.container : this.contentLayout;
            parentLayout.addView(this.skipText, layoutParams);
        }
    }

    /**
     * Adds a full-width click bar along the bottom of contentLayout, but only after
     * attachBottomView and only when the first material has a click bar. Its clicks are reported
     * as ClickBt.
     */
    protected final void addBottomButton(AdItemData adItemData) {
        if (adItemData.getMaterialDataList() != null && this.hasBottomView) {
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null && materialData.hasClickBar) {
                ClickBarView clickBar = new ClickBarView(this.context);
                this.bindClickAction(clickBar, adItemData, ClickType.ClickBt);
                clickBar.setButtonText(materialData.getClickButtonText())
                        .setButtonType(materialData.clickButtonType).apply();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                        .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.contentLayout.addView(clickBar, layoutParams);
            }
        }
    }

    public abstract void bindAd(AdResult.Item result);

    /**
     * False until addSkipView runs with withFrame true, and always false without a media layout.
     */
    protected final boolean hasMediaLayout() {
        return this.withFrame && this.mediaLayout != null;
    }

    public final RelativeLayout getContainer() {
        return this.container;
    }

    /**
     * On the built-in path, addSkipView must run first, because each tick calls setText on
     * skipText.
     */
    protected void startCountdown(AdItemData adItemData) {
        if (adItemData != null) {
            this.adItem = adItemData;
            // Integer division drops the fraction. 5500ms gives 5 ticks. Anything under 1000ms
            // gives 0, so the first run closes at once with onClose(false).
            this.countdown = ((int) (this.adItem.getCountdownMillis() / 1000));
            // Only skippable items get close listeners: each click view when the media layout is
            // in use, otherwise the skip text. Non-skippable items end only by countdown or by an
            // ad click.
            if (this.adItem.isSkippable()) {
                if (this.hasMediaLayout()) {
                    if (this.clickViews != null && this.clickViews.size() > 0) {
                        for (View clickView : this.clickViews) {
                            this.setCloseListener(clickView);
                        }
                    }
                } else {
                    this.setCloseListener(this.skipText);
                }
            }

            // post queues the first tick on the main looper instead of running it now, so the
            // first count appears on the next loop pass.
            this.handler.post(this.countdownTask);
        }
    }

    /**
     * Makes a view close the splash immediately with onClose(true), while an ad click reports
     * onClose(false) after 500ms. It replaces any click or touch listener the view already had.
     */
    protected void setCloseListener(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                        int action = event.getAction();
                        if (action != MotionEvent.ACTION_DOWN) {
                            if (action == MotionEvent.ACTION_UP) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                BaseSplashCreative.this.touchCoords[2] = x;
                                BaseSplashCreative.this.touchCoords[3] = y;
                            }
                        } else {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            BaseSplashCreative.this.touchCoords[0] = x;
                            BaseSplashCreative.this.touchCoords[1] = y;
                        }
                    }

                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View clickedView) {
                    LoganLog.debug("BaseSplashCreative", "close click origin");
                    if (!BaseSplashCreative.this.finished) {
                        if (BaseSplashCreative.this.countdownTask != null) {
                            BaseSplashCreative.this.handler.removeCallbacks(BaseSplashCreative.this.countdownTask);
                        }

                        // Setting finished here keeps the countdown end and any ad click from
                        // sending a second close.
                        BaseSplashCreative.this.finished = true;
                        if (BaseSplashCreative.this.listener != null) {
                            BaseSplashCreative.this.listener.onClose(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called through EmptyView.AttachListener for the overlay that addSkipView sets up on the
     * media layout.
     */
    @Override
    public final void onAttachedToWindow() {
        LoganLog.debug("BaseSplashCreative", "SplashSkipCreativeView onAttachedToWindow");
        if (this.mediaLayout != null) {
            boolean skipViewValid = false;
            // The skip view is valid only when there is at least one click view and each one is
            // the media layout or inside it. For example, with click views a and b where b lies
            // outside, the loop breaks at b and onSkipViewInvalid runs.
            if (this.mediaLayout != null && this.clickViews != null && this.clickViews.size() > 0) {
                Iterator<View> iterator = this.clickViews.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        skipViewValid = true;
                        break;
                    }
                    View view = iterator.next();
                    if (this.mediaLayout != view && !SplashUtils.containsView(this.mediaLayout,
                            view)) {
                        break;
                    }
                }
            }

            if (!skipViewValid) {
                onSkipViewInvalid();
            }
        }
    }

    /**
     * Bound to the main looper, so ticks and the delayed close run on the UI thread whichever
     * thread posts them.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run shows the remaining count, then decrements and reposts after 1000ms. For example,
     * starting at 3 it shows 3, 2, 1 at 0s, 1s and 2s, then reports onClose(false) at 3s. A
     * SplashSkipView media layout receives the count instead of skipText; any other media layout
     * shows no count.
     */
    private final Runnable countdownTask = new Runnable() {
        public final void run() {
            // Once finished is set, a tick that was already queued does nothing.
            if (!BaseSplashCreative.this.finished) {
                if (BaseSplashCreative.this.countdown > 0) {
                    LoganLog.debug("BaseSplashCreative", "mCountdown=" + BaseSplashCreative.this.countdown);
                    // Skippable items show skipTextFormat with the count; the rest show only the
                    // number.
                    if (!BaseSplashCreative.this.hasMediaLayout()) {
                        String text = BaseSplashCreative.this.adItem.isSkippable() ?
                                String.format(BaseSplashCreative.this.skipTextFormat,
                                        BaseSplashCreative.this.countdown) :
                                String.format(BaseSplashCreative.this.countdownFormat,
                                        BaseSplashCreative.this.countdown);

                        BaseSplashCreative.this.skipText.setText(text);
                    } else if (BaseSplashCreative.this.mediaLayout instanceof SplashSkipView) {
                        ((SplashSkipView) BaseSplashCreative.this.mediaLayout).onSkipCountDown
                                (BaseSplashCreative.this.countdown);
                    }

                    BaseSplashCreative.this.countdown--;
                    BaseSplashCreative.this.handler.postDelayed(BaseSplashCreative.this.
                            countdownTask, 1000);
                    return;
                }

                // Reached on the run after the count hits zero; finished is set before
                // onClose(false), so a later skip click sends no second close.
                BaseSplashCreative.this.finished = true;
                if (BaseSplashCreative.this.listener != null) {
                    BaseSplashCreative.this.listener.onClose(false);
                }
            }
        }
    };

    /**
     * Posted by an ad click after that click has set finished; it sends onClose(false) without
     * checking the flag again.
     */
    private final Runnable finishTask = new Runnable() {
        public final void run() {
            if (BaseSplashCreative.this.listener != null) {
                BaseSplashCreative.this.listener.onClose(false);
            }
        }
    };

    /**
     * Overrides must call this first, because initViews, reset and attachBottomView all use
     * container.
     */
    protected void initContainer() {
        this.container = new RelativeLayout(this.context);
        this.container.setBackgroundColor(Color.parseColor("#ffffff"));
        this.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts bottomView at the bottom of container, full width, with a height equal to the splash
     * width. bottomView must be non-null.
     */
    protected final void attachBottomView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                SplashUtils.getSplashWidth(this.context));

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Detaching first lets the same view be added again, since ViewGroup.addView throws for a
        // view that still has a parent.
        ViewParent parent = this.bottomView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this.bottomView);
        }

        this.bottomView.setId(1);
        this.container.addView(this.bottomView, layoutParams);
        this.hasBottomView = true;
    }
}
