package com.heytap.httpdns.env

/**
 * The settings of HTTP DNS for one app.
 *
 * @param aug the user group sent with each lookup, empty for none.
 * @param innerWhiteList hosts that resolve through HTTP DNS besides the service's white list.
 */
class DnsConfig(
    val enableHttpDns: Boolean,
    val region: String = "",
    val appId: String = "",
    val appVersion: String = "",
    val aug: String = "",
    val enableDnUnitSet: Boolean = false,
    val innerWhiteList: List<String> = emptyList()
)
