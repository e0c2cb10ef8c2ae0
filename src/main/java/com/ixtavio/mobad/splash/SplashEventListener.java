package com.ixtavio.mobad.splash;

import android.view.View;

import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * What a splash creative tells its host.
 */
public interface SplashEventListener {

    /**
     * The splashes shown here pass 10208 both when an image does not load and when a video does
     * not play.
     */
    void onError(int code, String msg);

    /**
     * touchCoords holds the down x, y and the up x, y.
     */
    void onClick(View view, int[] touchCoords, AdItemData adItemData, ClickType clickType);

    /**
     * byUser is false when a video splash closes because the video completed.
     */
    void onClose(boolean byUser);

    void onRendered();
}
