package com.ixtavio.cmn.view;

import android.content.Context;
import android.view.View;

/**
 * A view that draws nothing and tells its listener when it is attached to a window.
 */
public class EmptyView extends View {
    private AttachListener listener;

    public EmptyView(Context context) {
        super(context);
    }

    /**
     * Null stops the notifications.
     */
    public void setListener(AttachListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, so the view is attached before the listener runs. This fires on every
        // attach, not only the first.
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttachedToWindow();
        }
    }

    public interface AttachListener {

        void onAttachedToWindow();
    }
}
