package com.ixtavio.cmn.module.ui.window;

import android.view.KeyEvent;

/**
 * Offered every key event before the window's previous callback sees it.
 */
public interface KeyEventHandler {

    /**
     * True when the event is consumed and must not reach the window's own callback.
     */
    boolean onKeyEvent(KeyEvent event);
}
