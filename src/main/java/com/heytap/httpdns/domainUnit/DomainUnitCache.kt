package com.heytap.httpdns.domainUnit

import com.heytap.httpdns.CacheHolder
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * The unit sets of the hosts for the configured user group, in memory and, behind it, in the
 * database.
 */
class DomainUnitCache(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val httpStatHelper: HttpStatHelper?
) {
    private val cacheHolder = CacheHolder<DomainUnitEntity>()

    fun getCacheHolder(): CacheHolder<DomainUnitEntity> = cacheHolder

    /**
     * The key ends with the user group, so each group keeps its own entry for a host.
     */
    fun buildKey(host: String): String = host + dnsConfig.aug

    fun getDnUnitSet(host: String): String? {
        val key = buildKey(host)
        val entity = cacheHolder.getCache().get(key).firstOrNull()
            ?: dao.getDomainUnitSet(host).firstOrNull { it.aug.orEmpty() == dnsConfig.aug }?.also {
                cacheHolder.getCache().put(key, listOf(it))
            }
        return entity?.dnUnitSet
    }

    /**
     * Sets the host's unit set until the time priority.
     *
     * @return false when the host has that unit set already.
     */
    fun updateCache(host: String, dnUnitSet: String, priority: Long, type: String): Boolean {
        // Same unit set: nothing is written, and the stored time stays as it was.
        if (getDnUnitSet(host) == dnUnitSet) {
            return false
        }
        // The priority is stored as the entity's time.
        val entity = DomainUnitEntity(dnUnitSet, priority, host, dnsConfig.aug, deviceResource.deviceInfo.adg)
        cacheHolder.getCache().put(buildKey(host), listOf(entity))
        dao.updateDnUnitSet(entity)
        return true
    }

    companion object {
        /** The unit set asked for when a host has none yet. */
        fun defaultDnUnitSet(): String = "default"
    }
}
