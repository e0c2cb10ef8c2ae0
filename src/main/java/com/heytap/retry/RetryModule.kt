package com.heytap.retry

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.annotation.Config
import com.heytap.nearx.cloudconfig.observable2.Subject

typealias RetryPlugin = RetryModule

/** How often a failed connection to each host is tried again, from the product's cloud config. */
class RetryModule internal constructor() {
    /**
     * The map is replaced whole on each config push and never mutated, so readers on other threads
     * always see one complete map.
     */
    @Volatile
    private var retries = emptyMap<String, Int>()

    fun applyCloudConfig(cloudConfig: CloudConfigCtrl) {
        // Each emission replaces all hosts at once. A host listed twice keeps its last row,
        // because associate keeps the last value for a duplicate key.
        cloudConfig.getService(RetryConfig::class.java).hostRetries().subscribe { rows ->
            retries = rows.associate { it.host to it.retryTimes }
        }
    }

    /** null for a host that the config does not name. */
    fun retryTimes(host: String): Int? = retries[host]

    /** The retry config: a row per host, with its retries. */
    @Config(configCode = "http_retry")
    interface RetryConfig {
        fun hostRetries(): Subject<List<HostRetry>>
    }

    class HostRetry {
        @Column(index = 1)
        var host = ""

        @Column(index = 2)
        var retryTimes = 0
    }
}
