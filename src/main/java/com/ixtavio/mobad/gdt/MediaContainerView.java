package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame holding a native ad's media view. It tells its listener when its window shows again
 * after being hidden, so the video can resume.
 */
final class MediaContainerView extends FrameLayout {
    private ResumeListener resumeListener;
    /**
     * Set while the window is not visible, so only a return to visible after hiding triggers
     * onResume.
     */
    private boolean hidden;

    MediaContainerView(Context context) {
        super(context);
    }

    void setResumeListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as hidden. The first VISIBLE after attach does not call
        // onResume.
        if (visibility != View.VISIBLE) {
            hidden = true;
        } else if (hidden) {
            hidden = false;
            if (resumeListener != null) {
                resumeListener.onResume();
            }
        }
    }

    interface ResumeListener {

        void onResume();
    }
}
