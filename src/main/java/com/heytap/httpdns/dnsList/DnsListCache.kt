/*
 * Finds a host's HTTP DNS address record for the device's current carrier, reading the in-memory
 * cache first and falling back to the database; a database hit is then cached under the same key.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.util.normalize
import com.heytap.config.model.DnsType
import com.heytap.httpdns.CacheHolder
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig

/**
 * The HTTP DNS addresses of the device's carrier, in memory and, behind it, in the database.
 */
class DnsListCache(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao
) {
    private val cacheHolder = CacheHolder<AddressInfo>()

    fun getCacheHolder(): CacheHolder<AddressInfo> = cacheHolder

    /**
     * Plain concatenation with no separator, so host "a.com" with carrier "x" gives the key
     * "a.comx".
     */
    fun buildKey(host: String, carrier: String): String = host + carrier

    fun getAddressInfo(host: String): AddressInfo? {
        val carrier = deviceResource.deviceInfo.carrier.normalize()
        val key = buildKey(host, carrier)
        // A miss in memory queries only the HTTP type; a null from the database is not cached, so
        // the next call queries again.
        return cacheHolder.getCache().get(key).firstOrNull()
            ?: dao.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier)?.also {
                cacheHolder.getCache().put(key, listOf(it))
            }
    }
}
