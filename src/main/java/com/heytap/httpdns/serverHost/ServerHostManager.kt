/*
 * Reads the DNS service servers stored in the database for a preset host and returns their base
 * URLs, which ServerHostStrategy tries before the preset host itself.
 */
package com.heytap.httpdns.serverHost

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * The servers of the DNS service stored for a preset host.
 */
class ServerHostManager(
    private val env: DnsEnv,
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val httpStatHelper: HttpStatHelper?
) {
    /**
     * A host with no stored rows gives an empty list, not null; the order is the one the database
     * returns.
     */
    fun serverHosts(presetHost: String): List<String> =
        dao.queryServerListByHost(presetHost).orEmpty().map { it.host }
}
