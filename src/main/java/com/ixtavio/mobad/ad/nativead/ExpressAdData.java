package com.ixtavio.mobad.ad.nativead;

import android.view.View;

/**
 * One template ad, drawn by the network into its own view.
 */
public interface ExpressAdData {

    View getView();

    /**
     * Render results arrive through ExpressAdListener's onRenderSuccess or onRenderFail.
     */
    void render();

    void destroy();

    void setExtraData(Object extraData);

    Object getExtraData();
}
