package com.ixtavio.mobad.cmn.base.click;

/**
 * The area of a creative that was clicked.
 */
public enum ClickType {
    /**
     * Each value matches one interaction field of MaterialData.
     */
    ClickBt, NonClickBt, Video, FloatLayerClickBt, FloatLayerNonClickBt
}
