/*
 * Builds a product's DetectorManager; a null context falls back to the cloud config's context, and
 * the work runs on HeyCenter's shared IO pool.
 */
package com.heytap.nearx.tap

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.DetectorManager
import com.heytap.nearx.taphttp.core.HeyCenter

object NetDetectorFactory {

    /** The product's network detector, working on HeyCenter's IO pool. */
    @JvmStatic
    fun create(context: Context?, productId: String, cloudConfig: CloudConfigCtrl): DetectorManager =
            DetectorManager.create(context ?: cloudConfig.context, productId, cloudConfig, HeyCenter.getIOExcPool())
}
