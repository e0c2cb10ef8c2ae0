package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

/** Picks the ips of each host that a center connects to. */
interface IpSelector {
    fun init(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String)

    fun registerInterceptors(heytapCenter: HeyCenter)

    /** What the selector knows of ips and hosts. */
    interface IpSelectorDelegate {
        fun init()

        // Reports a connection to the ip that failed, which getIpWeight may then count against it.
        fun onIpFailed(ip: String)

        /** The change to the ip's weight, 0 or less. */
        fun getIpWeight(address: String): Int

        /** The name of the host's strategy, null when it has none. */
        fun getStrategy(host: String): String?
    }
}
