package com.heytap.httpdns.whilteList

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsRequest
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.config.DnsServerHostConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * The hosts that resolve through HTTP DNS: the DNS service's white list, kept in the database,
 * and the app's own hosts. The service answers one host per line.
 */
class WhiteList(
    private val env: DnsEnv,
    private val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val client: DnsServiceClient,
    private val httpStatHelper: HttpStatHelper?
) {
    private val hosts: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val innerHosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Loads the stored white list, or asks the service for it when none is stored. */
    fun init(inner: List<String>) {
        // Inner hosts are kept in memory only; save never writes them.
        innerHosts.addAll(inner)
        val stored = dao.getWhiteDomainList()
        // An empty stored list counts as none, so the service is asked.
        if (stored.isEmpty()) {
            update()
        } else {
            stored.forEach { hosts.add(it.host) }
        }
    }

    fun contains(host: String): Boolean = hosts.contains(host) || innerHosts.contains(host)

    fun remove(host: String) {
        innerHosts.remove(host)
        // The database is rewritten only when the service's list held the host.
        if (hosts.remove(host)) {
            save()
        }
    }

    fun clear() {
        innerHosts.clear()
        hosts.clear()
        // Inner hosts go too, and the stored list becomes empty.
        save()
    }

    /** Replaces the service's white list with its current one; false when it gave none. */
    fun update(): Boolean {
        val request = DnsRequest<List<String>>(DnsServerHostConfig.getDefaultHost(), true, "/whitelist")
        val list = client.request(request.setCallback { response ->
            if (response?.isSuccess == true) response.body.orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() } else null
        }) ?: return false
        hosts.clear()
        hosts.addAll(list)
        save()
        return true
    }

    private fun save() {
        dao.updateWhiteDomainList(hosts.map { DomainWhiteEntity(it) })
    }
}
