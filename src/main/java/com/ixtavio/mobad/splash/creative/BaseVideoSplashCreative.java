/*
 * Adds video playback to the splash base. The constructor creates a SystemVideoPlayer at volume 0
 * and then calls the subclass's initVideo. Sound is switched by a volume icon that toggles on tap,
 * and by the hardware volume keys, which reach onKeyEvent through a window callback installed when
 * the context is an Activity. The countdown uses its own task and item field, and it stops ticking
 * at zero without closing. A white cover can hide content until hideCover runs. Subclasses supply
 * initVideo and bindAd and create contentLayout themselves.
 */
package com.ixtavio.mobad.splash.creative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.io.assets.AssetsTool;
import com.ixtavio.cmn.an.logan.LoganLog;
import com.ixtavio.cmn.an.syssvc.audio.AudioTool;
import com.ixtavio.cmn.an.syssvc.display.DisplayTool;
import com.ixtavio.cmn.module.ui.player.VideoPlayer;
import com.ixtavio.cmn.module.ui.player.impl.SystemVideoPlayer;
import com.ixtavio.cmn.module.ui.window.KeyEventHandler;
import com.ixtavio.cmn.module.ui.window.KeyEventWindowCallback;
import com.ixtavio.mobad.ad.splash.SplashSkipView;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.splash.SplashEventListener;

import java.util.List;

public abstract class BaseVideoSplashCreative extends BaseSplashCreative implements KeyEventHandler, VideoPlayer.Listener {
    /**
     * Separate from the private adItem in the base class. This class's startCountdown sets only
     * this one, and videoCountdownTask reads it.
     */
    protected AdItemData adItem;


    /**
     * Starts GONE; addVolumeButton positions it but does not change its visibility.
     */
    protected ImageView volumeView;

    private ImageView coverView;

    /**
     * Mirrors the player volume: false means 0, true means 1. It starts false to match the muted
     * player.
     */
    protected boolean volumeOn = false;

    protected VideoPlayer player;

    protected boolean autoMute = false;

    /**
     * player exists only after super returns, so initContainer, which runs inside super, cannot
     * use it. initVideo runs last and can rely on player.
     */
    public BaseVideoSplashCreative(Context context, SplashEventListener listener, View view, boolean autoMute, FrameLayout media, List<View> clickViews) {
        super(context, listener, view, media, clickViews);
        this.autoMute = autoMute;
        this.player = new SystemVideoPlayer(this.context, this);
        this.player.init();
        this.player.setVolume(0.0F);
        this.initVideo();
    }

    protected abstract void initVideo();

    /**
     * Acts only when the state actually changes, so repeated calls with the same value leave the
     * player and icon alone. Does nothing before volumeView exists.
     */
    private void setSoundOn(boolean soundOn) {
        if (this.volumeView != null) {
            if (soundOn) {
                if (!this.volumeOn) {
                    this.player.setVolume(1.0F);
                    this.volumeView.setImageDrawable(AssetsTool.getDrawable(this.context,
                            "opos_module_biz_ui_cmn_volume_switch_on_img.png"));

                    this.volumeOn = true;
                    return;
                }
            } else if (this.volumeOn) {
                this.player.setVolume(0.0F);
                this.volumeView.setImageDrawable(AssetsTool.getDrawable(this.context,
                        "opos_module_biz_ui_cmn_volume_switch_off_img.png"));
                this.volumeOn = false;
            }
        }
    }

    /**
     * Volume down while the ringer is on vibrate or silent mutes; every other volume key press
     * unmutes. For example, volume down with the ringer on normal turns sound on. Exceptions are
     * only logged.
     */
    private void adjustVolumeForAudio(boolean isVolumeDown) {
        try {
            if (this.context != null) {
                if (isVolumeDown && (AudioManager.RINGER_MODE_VIBRATE == AudioTool.getRingerMode(this.context) ||
                        AudioTool.getRingerMode(this.context) == AudioManager.RINGER_MODE_SILENT)) {
                    this.setSoundOn(false);
                    return;
                }

                this.setSoundOn(true);
            }
        } catch (Exception e) {
            LoganLog.error("BaseVideoSplashCreative", "", e);
        }
    }

    /**
     * Only the volume keys are handled. Other keys are ignored.
     */
    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        // Returns false for every key, so no event is ever reported as consumed.
        try {
            int keyCode = event.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    this.adjustVolumeForAudio(true);
                }
            } else {
                this.adjustVolumeForAudio(false);
            }
        } catch (Exception e) {
            LoganLog.error("BaseVideoSplashCreative", "handleKeyEvent", e);
        }

        return false;
    }

    /**
     * Places the icon in the corner the skip control leaves free. When getLayoutType is 1 or 2 the
     * skip sits at the bottom, so the icon goes top-right. Otherwise it goes bottom-right, 77dp up
     * with a click bar or 13dp without. The right margin is always 13dp.
     */
    protected final void addVolumeButton(AdItemData adItemData) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayTool.dipToPx(this.context, 30.0F),
                DisplayTool.dipToPx(this.context, 30.0F));
        int layoutType = BaseSplashCreative.getLayoutType(adItemData);
        if (layoutType != 1 && layoutType != 2) {
            layoutParams.bottomMargin = adItemData.getMaterialDataList().get(0).hasClickBar? DisplayTool.dipToPx(this.context, 77.0F):DisplayTool.dipToPx(this.context, 13.0F);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = DisplayTool.dipToPx(this.context, getTopMargin());
        }

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = DisplayTool.dipToPx(this.context, 13.0F);
        this.contentLayout.addView(this.volumeView, layoutParams);
    }

    /**
     * Empty, so the base constructor creates no contentLayout and skips its force-dark step.
     * contentLayout must be set before addVolumeButton, addCoverView, addSkipView or
     * addBottomButton run.
     */
    @Override
    public final void initViews() {
    }

    /**
     * Unlike the base version, the media layout itself becomes the close target instead of each
     * click view, and videoCountdownTask is posted instead of countdownTask.
     */
    @Override
    protected final void startCountdown(AdItemData adItemData) {
        if (adItemData != null) {
            this.adItem = adItemData;
            this.countdown = ((int) (this.adItem.getCountdownMillis() / 1000));
            if (this.adItem.isSkippable()) {
                View closeView;
                if (this.hasMediaLayout()) {
                    closeView = this.mediaLayout;
                } else {
                    closeView = this.skipText;
                }

                this.setCloseListener(closeView);
            }

            this.handler.post(this.videoCountdownTask);
        }
    }

    /**
     * Same display rules as the base countdownTask, but reaching zero just stops. Starting at 3,
     * it shows 3, 2, 1, then runs once more at 0 and does nothing. finished stays false and no
     * onClose is sent, so close listeners and ad clicks stay active.
     */
    private final Runnable videoCountdownTask = new Runnable() {
        public final void run() {
            if (!BaseVideoSplashCreative.this.finished) {
                if (BaseVideoSplashCreative.this.countdown > 0) {
                    LoganLog.debug("BaseVideoSplashCreative", "mCountdown=" + BaseVideoSplashCreative.this.countdown);
                    if (!BaseVideoSplashCreative.this.hasMediaLayout()) {
                        String text = BaseVideoSplashCreative.this.adItem.isSkippable() ?
                                String.format(BaseVideoSplashCreative.this.skipTextFormat,
                                        BaseVideoSplashCreative.this.countdown) :
                                String.format(BaseVideoSplashCreative.this.countdownFormat,
                                        BaseVideoSplashCreative.this.countdown);

                        BaseVideoSplashCreative.this.skipText.setText(text);
                    } else if (BaseVideoSplashCreative.this.mediaLayout instanceof SplashSkipView) {
                        ((SplashSkipView) BaseVideoSplashCreative.this.mediaLayout).onSkipCountDown
                                (BaseVideoSplashCreative.this.countdown);
                    }

                    BaseVideoSplashCreative.this.countdown--;
                    BaseVideoSplashCreative.this.handler.postDelayed(BaseVideoSplashCreative.this
                            .videoCountdownTask, 1000);
                }
            }
        }
    };

    /**
     * videoCountdownTask is a final field, so the null check only matters if this runs during super
     * construction.
     */
    protected final void cancelCountdown() {
        // Removes only pending ticks and leaves finished false, so skip and ad clicks still work
        // afterwards.
        if (this.videoCountdownTask != null) {
            this.handler.removeCallbacks(this.videoCountdownTask);
        }
    }

    /**
     * Adds a white full-size image to contentLayout. It covers the children added before it; views
     * added afterwards draw above it.
     */
    protected final void addCoverView() {
        this.coverView = new ImageView(this.context);
        this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.coverView.setImageDrawable(new ColorDrawable(Color.WHITE));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        this.contentLayout.addView(this.coverView, layoutParams);
    }

    /**
     * Does nothing before addCoverView.
     */
    protected final void hideCover() {
        try {
            if (this.coverView != null) {
                this.coverView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LoganLog.error("BaseVideoSplashCreative", "", e);
        }
    }

    /**
     * Same as the base close listener, except that it cancels videoCountdownTask. Because this is
     * an override, base code that calls setCloseListener also gets this version.
     */
    @Override
    protected final void setCloseListener(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                        int action = event.getAction();
                        if (action != MotionEvent.ACTION_DOWN) {
                            if (action == MotionEvent.ACTION_UP) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                BaseVideoSplashCreative.this.touchCoords[2] = x;
                                BaseVideoSplashCreative.this.touchCoords[3] = y;
                            }

                        } else {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            BaseVideoSplashCreative.this.touchCoords[0] = x;
                            BaseVideoSplashCreative.this.touchCoords[1] = y;
                        }

                    }

                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View clickedView) {
                    LoganLog.debug("BaseVideoSplashCreative", "close click origin");
                    if (!BaseVideoSplashCreative.this.finished) {
                        if (BaseVideoSplashCreative.this.videoCountdownTask != null) {
                            BaseVideoSplashCreative.this.handler.removeCallbacks(BaseVideoSplashCreative
                                    .this.videoCountdownTask);
                        }

                        BaseVideoSplashCreative.this.finished = true;
                        if (BaseVideoSplashCreative.this.listener != null) {
                            BaseVideoSplashCreative.this.listener.onClose(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs inside the base constructor, before player exists and before this class's field
     * initializers. volumeView has no initializer, so the view built here survives them.
     */
    @Override
    protected final void initContainer() {
        // Called first so that container exists before anything else is set up.
        super.initContainer();
        this.volumeView = new ImageView(this.context);
        this.volumeView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.volumeView.setImageDrawable(AssetsTool.getDrawable(this.context,
                "opos_module_biz_ui_cmn_volume_switch_off_img.png"));
        this.volumeView.setVisibility(View.GONE);
        // Replaces the Activity window's callback so key events are routed to onKeyEvent.
        if (this.context != null && this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            activity.getWindow().setCallback(new KeyEventWindowCallback(activity, this));
        }

        this.volumeView.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View touchedView, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                    int action = event.getAction();
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action == MotionEvent.ACTION_UP) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            BaseVideoSplashCreative.this.touchCoords[2] = x;
                            BaseVideoSplashCreative.this.touchCoords[3] = y;
                        }
                    } else {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        BaseVideoSplashCreative.this.touchCoords[0] = x;
                        BaseVideoSplashCreative.this.touchCoords[1] = y;
                    }

                }

                return false;
            }
        });
        // A tap toggles sound whatever the ringer mode, then sets the volume and icon to match the
        // new volumeOn value.
        this.volumeView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clickedView) {
                BaseVideoSplashCreative.this.volumeOn = !BaseVideoSplashCreative.this.volumeOn;
                if (BaseVideoSplashCreative.this.volumeOn) {
                    BaseVideoSplashCreative.this.player.setVolume(1.0F);
                    BaseVideoSplashCreative.this.volumeView.setImageDrawable(AssetsTool.getDrawable(BaseVideoSplashCreative
                            .this.context, "opos_module_biz_ui_cmn_volume_switch_on_img.png"));

                    BaseVideoSplashCreative.this.volumeOn = true;
                    return;
                }

                BaseVideoSplashCreative.this.player.setVolume(0.0F);
                BaseVideoSplashCreative.this.volumeView.setImageDrawable(AssetsTool.getDrawable(BaseVideoSplashCreative
                        .this.context, "opos_module_biz_ui_cmn_volume_switch_off_img.png"));

                BaseVideoSplashCreative.this.volumeOn = false;
            }
        });
    }
}
