/*
 * query loads the host's kept ips from the database when memory holds none and keeps those neither
 * expired nor failed recently. When isForce is set and none is left, it fetches a signed answer
 * from the service, keeps it and writes it back through dao. onResult marks the kept ips after a
 * connection and writes them back as well. release empties memory, so the next query reads the
 * database again. ipList is volatile and replaced whole.
 */
package com.heytap.httpdns.allnet

import com.heytap.common.util.TimeUtil
import com.heytap.common.util.normalize
import com.heytap.config.model.DnsType
import com.heytap.config.util.NetworkHelper
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.ResultRecord
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.config.DnsServerHostConfig
import com.heytap.net.hooks.http.HttpFetcher
import com.heytap.net.hooks.http.Request
import com.heytap.url.UrlBuilder
import okhttp3.httpdns.IpInfo
import java.security.MessageDigest

/**
 * The allnet ips of one host: kept in memory and in the database, and asked of the DNS service
 * when none is usable. The service answers one "ip,ttl" line per address.
 */
class HostSub(
    private val host: String,
    private val env: DnsEnv,
    private val res: DeviceResource,
    private val dao: HttpDnsDao
) {
    @Volatile
    private var ipList: List<IpInfo> = emptyList()

    private val carrier: String
        get() = res.deviceInfo.carrier.normalize()

    /**
     * The usable ips: the kept ones, else, when isForce, the service's answer; null for none.
     */
    fun query(url: String, isForce: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        // An empty database answer leaves the list empty, so each later query asks the database
        // again.
        if (ipList.isEmpty()) {
            ipList = dao.queryAddressInfo(host, DnsType.TYPE_HTTP_ALLNET, carrier)?.ipList.orEmpty()
        }
        if (usableIps().isEmpty() && isForce) {
            // A failed fetch returns null and leaves the kept list and rows as they were.
            val fetched = fetch(appId, appSecret) ?: return null
            res.logger.log(TAG, "allnet ips of $url: $fetched")
            ipList = fetched
            dao.updateAddressInfos(AddressInfo(host, DnsType.TYPE_HTTP_ALLNET.code, carrier).also {
                it.ipList.addAll(fetched)
            })
        }
        // Returns null rather than an empty list. An empty fetch is still kept and stored, and it
        // also gives null.
        return usableIps().ifEmpty { null }
    }

    fun isInCache(): Boolean = usableIps().isNotEmpty()

    fun release() {
        ipList = emptyList()
    }

    /** Marks the kept ip with how a connection to it went. */
    fun onResult(ip: String, result: ResultRecord) {
        val marked = ipList.filter { it.ip == ip }
        marked.forEach {
            if (result.success) it.markSuccess() else it.markFailed(1, NetworkHelper.networkType(), result.error)
        }
        dao.updateIpInfo(marked)
    }

    private fun usableIps(): List<IpInfo> = ipList.filter { !it.isExpire && !it.isFailedRecently() }

    private fun fetch(appId: String, appSecret: String): List<IpInfo>? {
        val ts = TimeUtil.currentTimeMillis().toString()
        // Lowercase hex SHA-256 of appId, host, ts and appSecret run together. Every byte gives
        // two digits, so -1 gives ff and the sign has 64.
        val sign = MessageDigest.getInstance("SHA-256").digest((appId + host + ts + appSecret).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val url = UrlBuilder(DnsServerHostConfig.getDefaultHost() + "/allnet").addParam("dn", host)
            .addParam("region", env.region).addParam("appId", appId).addParam("ts", ts).addParam("sign", sign)
            .build()
        val body = HttpFetcher.fetch(Request.builder().setUrl(url).setMethod("GET").build())?.bodyAsString
            ?: return null
        return body.lines().mapNotNull { line ->
            val fields = line.trim().split(",")
            val ttl = fields.getOrNull(1)?.toLongOrNull()
            if (fields[0].isEmpty() || ttl == null) null
            else IpInfo(host, DnsType.TYPE_HTTP_ALLNET.code, ttl, carrier, fields[0])
        }
    }

    companion object {
        private const val TAG = "HostSub"
    }
}
