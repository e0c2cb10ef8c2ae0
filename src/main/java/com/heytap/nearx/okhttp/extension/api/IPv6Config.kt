package com.heytap.nearx.okhttp.extension.api

/**
 * Turns the IP switcher on, with the code of its cloud config: each host's strategy.
 */
data class IPv6Config(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = "")
