package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.observable2.Subject

/**
 * The IP switcher's cloud config, whose code the app gives in IPv6Config: a row per host, with
 * the name of the strategy that picks its ips.
 */
interface Ipv6ConfigEntity {
    fun hostStrategies(): Subject<List<HostStrategy>>

    class HostStrategy {
        // Index 1 holds the host and index 2 the strategy name, in each row.
        @Column(index = 1)
        var host = ""

        @Column(index = 2)
        var strategy = ""
    }
}
