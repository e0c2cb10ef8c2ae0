// Stand-in for the ad network SDK's video view (see com.qq.e.comm.AdInventory).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
