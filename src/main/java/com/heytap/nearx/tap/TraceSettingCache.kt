package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.okhttp.trace.TraceConfigEntity
import java.util.concurrent.ConcurrentHashMap

/** A product's trace settings, kept up to date from its cloud config. */
class TraceSettingCache private constructor(val logger: Logger) {
    /** The percentage of calls traced. */
    @Volatile
    var sampleRatio = 0
        private set

    fun registerCloudConfig(cloudConfig: CloudConfigCtrl) {
        // Each config update overwrites the ratio. The field is volatile, so calling threads see
        // new values without locking.
        cloudConfig.getService(TraceConfigEntity::class.java).setting().subscribe { sampleRatio = it.sampleRatio }
    }

    companion object {
        /**
         * Keyed by product id. getOrPut may build a spare cache under contention, but only one is
         * kept.
         */
        private val caches = ConcurrentHashMap<String, TraceSettingCache>()

        /** The one cache of the product; the logger of its first call stays. */
        @JvmStatic
        fun obtain(productId: String, logger: Logger): TraceSettingCache =
                caches.getOrPut(productId) { TraceSettingCache(logger) }
    }
}
