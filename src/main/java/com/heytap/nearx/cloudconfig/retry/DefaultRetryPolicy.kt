/*
 * Retry policy that only logs. init keeps the controller and ignores the context and map, and
 * onRequestFailed writes a log line through its logger. Nothing is logged before init.
 */
package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy:RetryPolicy {
    private var cloudConfigCtrl: CloudConfigCtrl? = null

    override fun init(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: MutableMap<String, String>) {
        this.cloudConfigCtrl = cloudConfigCtrl
    }

    override fun onRequestFailed(tag: String) {
        cloudConfigCtrl?.logger?.log("DefaultRetryPolicyTAG","request failed.....default policy catch")
    }

}
