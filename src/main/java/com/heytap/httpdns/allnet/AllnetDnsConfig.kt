package com.heytap.httpdns.allnet

/**
 * The credentials of allnet lookups, for hosts outside the white list.
 *
 * @param reportConfig whether connection results are recorded on the allnet ips.
 */
class AllnetDnsConfig(
    val region: String,
    val appId: String,
    val appSecret: String,
    val enable: Boolean = false,
    val reportConfig: Boolean = true
)
