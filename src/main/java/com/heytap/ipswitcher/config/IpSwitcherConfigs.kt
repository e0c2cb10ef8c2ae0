/*
 * Backs an IpSelector with two kinds of state: host strategies delivered by the product's cloud
 * config, and the times at which ips last failed. getStrategy finds nothing until init subscribes
 * and a config arrives. Each new config version replaces the whole strategy map. getIpWeight reads
 * the failure times that onIpFailed writes.
 */
package com.heytap.ipswitcher.config

import com.heytap.ipswitcher.IpSelector
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap

/**
 * The hosts' strategies from the product's cloud config, and the ips whose connections failed:
 * such an ip loses [FAILED_WEIGHT] for [FAILED_WINDOW_MS] after its last failure.
 */
class IpSwitcherConfigs private constructor(
    private val productId: String,
    private val center: HeyCenter,
    private val cloudConfig: CloudConfigCtrl
) : IpSelector.IpSelectorDelegate {
    /**
     * Volatile so that a map replaced inside the subscriber is seen by readers on other threads.
     */
    @Volatile
    private var strategies = emptyMap<String, String>()
    /**
     * Keyed by the ip string; a later failure overwrites the time, and entries are never removed.
     */
    private val failures = ConcurrentHashMap<String, Long>()

    override fun init() {
        // With duplicate hosts in one list, the last row wins, because associate keeps the last
        // pair.
        cloudConfig.getService(Ipv6ConfigEntity::class.java).hostStrategies().subscribe { rows ->
            strategies = rows.associate { it.host to it.strategy }
            center.logger.debug("IpSwitcherConfigs", "strategies of $productId: $strategies")
        }
    }

    override fun onIpFailed(ip: String) {
        failures[ip] = System.currentTimeMillis()
    }

    override fun getIpWeight(address: String): Int {
        val failedAt = failures[address] ?: return 0
        // An ip that failed 10 minutes ago gets -100; one that failed 31 minutes ago gets 0.
        return if (System.currentTimeMillis() - failedAt < FAILED_WINDOW_MS) -FAILED_WEIGHT else 0
    }

    override fun getStrategy(host: String): String? = strategies[host]

    companion object {
        const val FAILED_WEIGHT = 100
        /**
         * 30 minutes in milliseconds, that is 1,800,000.
         */
        const val FAILED_WINDOW_MS = 30 * 60 * 1000L

        @JvmStatic
        fun create(productId: String, center: HeyCenter, cloudConfig: CloudConfigCtrl): IpSelector.IpSelectorDelegate =
                IpSwitcherConfigs(productId, center, cloudConfig)
    }
}
