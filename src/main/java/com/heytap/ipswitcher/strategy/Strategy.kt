package com.heytap.ipswitcher.strategy

import com.heytap.crypto.isIpv4
import com.heytap.crypto.isIpv6
import okhttp3.httpdns.IpInfo

/** Which of a host's ips, already ordered by weight, are used, by their family. */
class Strategy private constructor(val name: String, private val pick: (List<IpInfo>) -> List<IpInfo>) {

    /**
     * A null list is treated as an empty one.
     */
    fun select(ipList: List<IpInfo>?): List<IpInfo> = pick(ipList.orEmpty())

    override fun toString() = name

    object StrategyFactory {
        private val strategies = listOf(
            Strategy(DEFAULT) { it },
            Strategy("ipv4_first") { list -> list.sortedBy { isIpv6(it.ip) } },
            Strategy("ipv6_first") { list -> list.sortedBy { !isIpv6(it.ip) } },
            Strategy("ipv4_only") { list -> list.filter { isIpv4(it.ip) } },
            Strategy("ipv6_only") { list -> list.filter { isIpv6(it.ip) } }
        )

        /** The strategy of that name; the default one, which keeps every ip, for any other. */
        @JvmStatic
        fun create(name: String): Strategy = strategies.find { it.name == name } ?: strategies[0]
    }

    companion object {
        private const val DEFAULT = "default"

        @JvmStatic
        fun defaultName() = DEFAULT
    }
}
