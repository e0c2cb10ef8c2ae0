package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One native ad for the host to lay out itself.
 */
public interface NativeAdData {

    String getTitle();

    String getDesc();

    List<Material> getIcons();

    List<Material> getImages();

    Material getLogo();

    String getButtonText();

    /**
     * This library's ad type: 13 for a video, 8 for three images, 3 or 6 for an image with text,
     * 0 for anything else.
     */
    int getAdType();

    /**
     * Only an ad with a video gives bindMediaView anything to play.
     */
    boolean hasVideo();

    String getExtraInfo();

    /**
     * Plays the ad's video inside the given frame.
     */
    void bindMediaView(Context context, FrameLayout frameLayout, MediaListener mediaListener);

    /**
     * Registers the views whose clicks are ad clicks; frameLayout is the network's own container.
     */
    void bindAdToView(Context context, FrameLayout frameLayout, List<View> clickViews);

    /**
     * Receives the show, click and error events once the ad is bound to its views.
     */
    void setAdInteractionListener(NativeAdInteractionListener listener);

    void destroy();
}
