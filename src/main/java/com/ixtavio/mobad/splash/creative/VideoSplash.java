package com.ixtavio.mobad.splash.creative;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.module.ui.window.KeyEventWindowCallback;
import com.ixtavio.mobad.ad.AdErrors;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.result.AdResult;
import com.ixtavio.mobad.splash.SplashEventListener;

import java.util.List;

/**
 * Video splash for creative types 4 and 11. Type 11 is the full-screen one: like type 5 it shows
 * no bottom view. The splash ends when the video completes, not when the countdown does.
 */
public class VideoSplash extends BaseVideoSplashCreative {

    public VideoSplash(Context context, SplashEventListener listener, View view, boolean autoMute, FrameLayout media, List<View> clickViews) {
        super(context, listener, view, autoMute, media, clickViews);
    }

    /**
     * The video and contentLayout sit above the bottom view, under a white cover that the first
     * frame removes.
     */
    @Override
    protected final void initVideo() {
        // Uses the same id-1 rule as ImgSplash, so the video stops at the bottom view when that
        // view is attached.
        container.addView(player.getView(), ImgSplash.aboveBottomView());
        contentLayout = new RelativeLayout(context);
        container.addView(contentLayout, ImgSplash.aboveBottomView());
        // Added last so the cover lies above the video and contentLayout until onStart hides it.
        addCoverView();
    }

    @Override
    public final void bindAd(AdResult.Item item) {
        AdItemData adItemData = item.adItemData;
        if (adItemData == null) {
            return;
        }
        MaterialData materialData = adItemData.getMaterialDataList().get(0);
        // Type 11 is full screen, so the bottom view stays detached even when the host supplied
        // one.
        if (bottomView != null && materialData.getCreativeType() != 11) {
            attachBottomView();
        }
        addTopLeftView(adItemData);
        bindClickAction(contentLayout, adItemData, ClickType.Video);
        volumeView.setVisibility(View.VISIBLE);
        addVolumeButton(adItemData);
        addBottomButton(adItemData);
        addSkipView(isAdValid(item.adData), adItemData);
        startCountdown(adItemData);
        List<MaterialFileData> files = materialData.getMaterialFileList();
        // A null or empty file list passes null to play.
        player.play(files == null || files.isEmpty() ? null : files.get(0).getPath());
        // A file that cannot be played has already been reported through onError.
        if (!finished && listener != null) {
            listener.onRendered();
        }
    }

    @Override
    public final void onStart() {
        hideCover();
    }

    @Override
    public final void onComplete() {
        // The flag stops onClose from firing twice, or firing after onError.
        if (!finished) {
            cancelCountdown();
            finished = true;
            if (listener != null) {
                listener.onClose(false);
            }
        }
    }

    @Override
    public final void onError(int what, String msg) {
        // Sets finished with no guard, so when play fails at once, bindAd skips onRendered.
        cancelCountdown();
        finished = true;
        if (listener != null) {
            listener.onError(10208, AdErrors.getMessage(10208) + ", " + msg);
        }
    }

    /**
     * Also gives the activity back the window callback that the volume-key hook replaced.
     */
    @Override
    public final void destroy() {
        cancelCountdown();
        player.release();
        // With the listener dropped, late player callbacks reach no one.
        listener = null;
        // Only a KeyEventWindowCallback is unwrapped. Any other callback is left in place.
        if (context instanceof Activity && ((Activity) context).getWindow().getCallback() instanceof KeyEventWindowCallback) {
            Window window = ((Activity) context).getWindow();
            window.setCallback(((KeyEventWindowCallback) window.getCallback()).getPrevious());
        }
    }
}
