package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/** Decides what happens after a failed cloud-config request. */
interface RetryPolicy {
    fun init(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: MutableMap<String, String>)

    /**
     * Called with a tag for each failed request.
     */
    fun onRequestFailed(tag: String)
}
