/*
 * Resolves a host to an IP list for HTTP DNS by pairing a domain-unit cache (host to dnUnitSet)
 * with an address cache (host and carrier to AddressInfo), both backed by HttpDnsDao. lookupIpList
 * reads the unit set and picks IPs through selectIpList, whose status decides the next step: on 1
 * it refreshes synchronously and selects again, on 2 it refreshes in the background. Refreshes run
 * refreshHost, then refreshAddressInfo, then requestAddressInfo, which queries the server and
 * parses the body with buildDomainUnit and parseIpInfoOf. requestAddressInfo then writes both
 * caches and the database and tells IpCacheNotifier about the new IPs. pendingHosts keeps a second
 * request for the same host and carrier key from running while one is in flight.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.Logger
import com.heytap.config.model.DnsType
import com.heytap.common.util.ListUtil
import com.heytap.crypto.ipv4ToBytes
import com.heytap.crypto.isIpv4
import com.heytap.crypto.isIpv6
import com.heytap.common.util.normalize
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.IpCacheNotifier
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListCache
import com.heytap.httpdns.domainUnit.DomainUnitCache
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.DnsRequest
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.config.DnsServerHostConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Holds no IP state of its own apart from pendingHosts; every read and write goes through the two
 * caches or the DAO.
 */
class DnsUnionLogic(
    private val dnsEnv: DnsEnv,
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    private val dnsServiceClient: DnsServiceClient,
    private val httpStatHelper: HttpStatHelper?
) {

    private val domainUnitCache: DomainUnitCache =
        DomainUnitCache(dnsConfig, deviceResource, databaseHelper, httpStatHelper)
    private val dnsListCache: DnsListCache =
        DnsListCache(dnsConfig, deviceResource, databaseHelper)

    private val logger: Logger by lazy { deviceResource.logger }

    fun obtainLogger(): Logger = logger
    /**
     * Keys come from dnsListCache.buildKey(host, carrier). A key is added before a server request
     * and removed once dnsServiceClient.request returns, whether or not it got a result.
     */
    private val pendingHosts = ConcurrentSkipListSet<String>()

    fun getDnUnitSet(host: String): String? = domainUnitCache.getDnUnitSet(host)

    fun getAddressInfo(host: String): AddressInfo? = dnsListCache.getAddressInfo(host)

    /**
     * Returns a status and an ordered IP list. Status 0 means an unexpired usable IP was found, 2
     * means usable IPs exist but all are expired, and 1 means none was usable and the list is
     * empty.
     */
    private fun selectIpList(dnsIndex: DnsIndex, dnUnitSet: String): Pair<Int, List<IpInfo>> {
        val cacheIpList: MutableList<IpInfo> = mutableListOf();
        val carrier = deviceResource.deviceInfo.carrier
        // With no cached entry, a blank AddressInfo for the normalized carrier is used, so the
        // code below sees an empty ipList and reaches status 1.
        val addressInfo = getAddressInfo(dnsIndex.host) ?: AddressInfo(
            dnsIndex.host,
            DnsType.TYPE_HTTP.code,
            carrier.normalize()
        )
        val latelyIp = addressInfo.latelyIp
        // The last used IP counts only if it matches the request port (80 when unset), the carrier
        // and the unit set. If it is expired it stays at the head of the list and the full scan
        // still runs.
        if (latelyIp != null && latelyIp.isUsableIp(dnsIndex.port ?: 80, dnUnitSet, carrier)) {
            cacheIpList.add(latelyIp)
            if (!latelyIp.isExpire && cacheIpList.size > 0) {
                cacheIpList.forEach {
                    resolveInetAddress(it)
                }
                logger.debug(TAG, "late Ip cache hit :$cacheIpList")
                return Pair(0, cacheIpList)
            }
        }
        val uniqueIpList = mutableListOf<IpInfo>()

        // 端口为0的IP按请求端口复制一份，已有相同IP、端口的记录时不再添加
        addressInfo.ipList.forEach { ip ->
            if (ip.isUsableIp(0, dnUnitSet, carrier)) {
                val portIp = IpInfo(
                    ip.host,
                    ip.dnsType,
                    ip.ttl,
                    ip.carrier,
                    ip.ip,
                    dnsIndex.port ?: 80,
                    ip.weight,
                    ip.dnUnitSet,
                    ip.failCount,
                    ip.failTime,
                    ip.failMsg,
                    ip.expire,
                    ip.inetAddress
                )
                uniqueIpList.add(portIp)
                addressInfo.ipList.forEach { other ->
                    val port = dnsIndex.port ?: 80
                    val sameIp = ip.ip == other.ip && port == other.port &&
                        other.carrier.equals(carrier.normalize(), true) &&
                        (dnUnitSet.isEmpty() || other.dnUnitSet.isNullOrBlank() ||
                            other.dnUnitSet.normalize().equals(dnUnitSet, true))
                    if (sameIp) {
                        uniqueIpList.remove(portIp)
                    }
                }
            }
        }

        // New port copies are written to the database and put in the address cache under the same
        // key, so later lookups find them directly.
        if (uniqueIpList.size != 0) {
            addressInfo.ipList.addAll(uniqueIpList)
            databaseHelper.updateAddressInfos(addressInfo)
            val key = dnsListCache.buildKey(addressInfo.host, addressInfo.carrier)
            dnsListCache.getCacheHolder().getCache().put(key, listOf(addressInfo))
        }

        val ipList = addressInfo.ipList.filter {
            it.isUsableIp(
                dnsIndex.port ?: 80, dnUnitSet, carrier
            )
        }.toList()
        val notExpireIpList = ipList.filter { !it.isExpire }.toList()
        // Prefers a random unexpired IP. If randomElement gives null, it falls back to the last
        // unexpired one.
        var selectedIp = if (notExpireIpList.isNotEmpty()) {
            ListUtil.randomElement(notExpireIpList) ?: notExpireIpList.last()
        } else {
            // With only expired usable IPs, one of them is still chosen, and the status set below
            // tells the caller to refresh.
            if (ipList.isEmpty()) {
                null
            } else {
                ListUtil.randomElement(ipList) ?: notExpireIpList.last()
            }
        }

        // The chosen IP goes first and the other usable IPs follow in cache order, expired ones
        // included.
        if (selectedIp != null) {
            cacheIpList.add(selectedIp)
            ipList.forEach { ip ->
                if (selectedIp != ip) {
                    cacheIpList.add(ip)
                }
            }

        }

        var status = 0
        if (cacheIpList.isNotEmpty() && notExpireIpList.isEmpty()) {
            status = 2
            logger.debug(TAG, "all match ip expire:$ipList")
        }
        if (cacheIpList.isNotEmpty()) {
            cacheIpList.forEach {
                resolveInetAddress(it)
            }
            logger.debug(TAG, "ip list cache hit :ip info $cacheIpList")
            return Pair(status, cacheIpList)
        }
        logger.debug(TAG, "ip list cache not hit")
        return Pair(1, emptyList())
    }

    /**
     * An IPv4 address is built from its bytes and tagged with the host name, so no lookup happens.
     * An IPv6 literal is parsed by getByName. Any other string leaves inetAddress unchanged and
     * returns its current value.
     */
    private fun resolveInetAddress(ipInfo: IpInfo): InetAddress? {
        try {
            if (isIpv4(ipInfo.ip)) {
                ipInfo.inetAddress = InetAddress.getByAddress(
                    ipInfo.host, ipv4ToBytes(ipInfo.ip)
                )
            } else if (isIpv6(ipInfo.ip)) {
                ipInfo.inetAddress = InetAddress.getByName(ipInfo.ip)
            }
            return ipInfo.inetAddress
        } catch (e: UnknownHostException) {
            logger.info(TAG, "create inetAddress fail ${ipInfo.ip}")
            return null
        }
    }

    /**
     * Returns the unit set and the selected IPs. If the unit set is still unknown after a
     * synchronous pull, the empty string is returned and used for selection, and then any IP
     * passes the unit check.
     */
    fun lookupIpList(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {

        val dnUnitSet = getDnUnitSet(dnsIndex.host)
        if (dnUnitSet != null) {
            logger.info(
                TAG,
                "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache"
            )
            val (status, ipList) = selectIpList(dnsIndex, dnUnitSet)
            var _ipList = ipList
            when (status) {
                1 -> {
                    logger.debug(TAG, "ip list refresh now")
                    // ip列表中所有IP，要么过期，要么失败的情况，强制刷新
                    refreshHost(dnsIndex.host, false, sync = true, true)
                    // Selection is redone after the blocking refresh so the caller gets the
                    // updated cache. The status from this second pass is ignored.
                    _ipList = selectIpList(dnsIndex, dnUnitSet).second
                }
                2 -> {
                    logger.debug(TAG, "ip list async refresh")
                    // ip列表中存在过期Ip，重新请求服务器，更新IP列表
                    refreshHost(dnsIndex.host, true, sync = false, false)
                }
            }
            return Pair(dnUnitSet, _ipList)
        } else {
            // dns unit缓存没有命中，尝试同步拉取
            refreshHost(dnsIndex.host, false, sync = true, true)

            logger.info(TAG, "pull dns unit and ip list sync")
            val unitSet = getDnUnitSet(dnsIndex.host) ?: ""
            val ipList = selectIpList(dnsIndex, unitSet).second
            return Pair(unitSet, ipList)
        }
    }


    fun parseIpInfoOf(
        host: String,
        ipType: String,
        line: String,
        dnUnitSet: String?
    ): IpInfo? {
        if (line.isEmpty()) {
            logger.debug(TAG, "parseIpInfo empty line.")
            return null
        }
        val rawData = line.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (rawData.isEmpty())
            return null
        if (rawData.size < 5) {
            return if (rawData[0].isEmpty())
                null
            else
                IpInfo(host, DnsType.TYPE_HTTP.code, 3600L, ipType, rawData[0])
        }
        try {
            // ipType fills the same constructor slot that selectIpList's copy fills with carrier,
            // and requestAddressInfo passes the device carrier here. A non-numeric TTL or weight
            // throws, is logged and yields null.
            val info = IpInfo(
                host,
                DnsType.TYPE_HTTP.code,
                rawData[1].toLong(),
                ipType,
                rawData[0],
                dnUnitSet = dnUnitSet,
                weight = rawData[2].toInt()
            )
            logger.debug(TAG, "parseIpInfo--line:$line, info:$info")
            return info
        } catch (e: Throwable) {
            logger.info(TAG, "parseIpInfo--Exception:", e)
        }
        return null
    }

    fun buildDomainUnit(host: String, dnUnitSet: String): DomainUnitEntity {
        logger.info(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet")
        // Tags the entity with the current aug and adg. requestAddressInfo uses this entity to
        // replace the host's cached unit.
        return DomainUnitEntity(dnUnitSet, 0L, host, dnsConfig.aug, deviceResource.deviceInfo.adg)
    }

    /**
     * Does nothing when no HttpStatHelper was supplied.
     */
    fun reportDnsFail(host: String, url: String, error: String) {
        httpStatHelper?.reportDnsFail(
            host,
            url,
            dnsEnv.region,
            deviceResource.deviceInfo.adg,
            dnsConfig.aug,
            error
        )
    }


    /**
     * Falls back to an empty AddressInfo for the current normalized carrier, so a host never
     * resolved before can still be fetched.
     */
    fun refreshHost(
        host: String,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean
    ): Boolean {
        val carrier = deviceResource.deviceInfo.carrier
        val addressInfo = getAddressInfo(host)
            ?: AddressInfo(host, DnsType.TYPE_HTTP.code, carrier.normalize())
        return refreshAddressInfo(addressInfo, sleep, sync, refreshSet)
    }

    /**
     * Returns null if the key is already pending or the server call fails. Otherwise it returns
     * the new unit set (null if blank or absent) and the resulting IP list.
     */
    fun requestAddressInfo(
        addressInfo: AddressInfo,
        sleep: Boolean,
        refreshSet: Boolean
    ): Pair<String?, List<IpInfo>?>? {
        val buildKey = dnsListCache.buildKey(addressInfo.host, addressInfo.carrier)
        if (!pendingHosts.contains(buildKey)) {
            pendingHosts.add(buildKey)
        } else {
            return null
        }
        val carrier = deviceResource.deviceInfo.carrier
        // Only background refreshes pass sleep=true, so this wait runs on the executor thread.
        if (sleep) {
            // 等待一定时间
            Thread.sleep(1000)
        }
        val dn = addressInfo.host
        val host = DnsServerHostConfig.getDefaultHost()
        val request = DnsRequest<Pair<DomainUnitEntity?, List<IpInfo>?>>(host, true)
        // Any response that is not successful counts as an error.
        request.setErrorHandler { response -> response?.isSuccess != true }
        // 解析服务端返回：首行为dnUnitSet，其余每行为一条IP记录
        val callbackRequest = request.setCallback { response ->
            val body = response?.body
            // A failed or empty body is reported as a DNS failure and yields null. In the body,
            // the first line is the unit set and each later line is one IP record.
            if (response?.isSuccess != true || body.isNullOrEmpty()) {
                reportDnsFail(dn, host, response?.message.orEmpty())
                null
            } else {
                val lines = body.lines()
                val unitSet = lines.first()
                val domainUnit = buildDomainUnit(dn, unitSet)
                val ipInfoList = lines.drop(1).mapNotNull {
                    parseIpInfoOf(addressInfo.host, carrier, it, unitSet)
                }
                Pair(domainUnit, ipInfoList)
            }
        }
        callbackRequest.addParam("dn", dn.normalize())
        callbackRequest.addParam("region", dnsEnv.region)
        callbackRequest.addParam("adg", deviceResource.deviceInfo.adg)
        // Sends the cached unit set for the normalized host, or the default set when none is
        // cached.
        callbackRequest.addParam(
            "set",
            if (!getDnUnitSet(dn.normalize()).isNullOrEmpty()) {
                getDnUnitSet(dn.normalize())
            } else {
                DomainUnitCache.defaultDnUnitSet()
            }.toString()
        )
        callbackRequest.addParam("refreshSet", refreshSet.toString())
        val augStr = dnsConfig.aug
        if (augStr.isNotEmpty()) callbackRequest.addParam("aug", augStr)
        val ret = dnsServiceClient.request(callbackRequest)
        if (ret != null) {
            // DnsUnit
            var dnUnitSet: String? = null
            val newDomainUnit = ret.first
            if (newDomainUnit != null) {
                // The old unit entry is always dropped. A blank new set also clears it from the
                // database, while a non-blank set replaces it in both the cache and the database.
                val key = domainUnitCache.buildKey(addressInfo.host)
                val oldDomainUnitList = domainUnitCache.getCacheHolder().getCache()
                oldDomainUnitList.remove(key)
                if (!newDomainUnit.dnUnitSet.isNullOrBlank()) {
                    oldDomainUnitList.put(key, listOf(newDomainUnit))
                }
                if (newDomainUnit.dnUnitSet.isNullOrBlank()) {
                    databaseHelper.clearDnUnitSet(addressInfo.host, dnsConfig.aug)
                } else {
                    databaseHelper.updateDnUnitSet(newDomainUnit)
                }

                if (!newDomainUnit.dnUnitSet.isNullOrBlank()) {
                    dnUnitSet = newDomainUnit.dnUnitSet
                }
            }

            // IpInfo
            val newIpList = ret.second
            var ipList: List<IpInfo>? = newIpList
            // With an empty server list, the address cache and database stay as they were and the
            // caller gets that empty list.
            if (!newIpList.isNullOrEmpty()) {
                val oldIpList = mutableListOf<IpInfo>()
                var foundOldAddress = dnsListCache.getCacheHolder().getCache()
                var oldCache = foundOldAddress.get(buildKey).firstOrNull()
                // Old entries that failed recently and whose IP is in the new list are kept with
                // their failure state, so they stay excluded until the failure window passes.
                oldCache?.ipList?.forEach {
                    if (it.isFailedRecently()) {
                        newIpList.forEach { ipInfo ->
                            if(ipInfo.ip == it.ip){
                                oldIpList.add(it)
                            }
                        }
                    }
                }
                addressInfo.ipList = newIpList.toMutableList()

                // Kept failed entries take expire and weight from the fresh record with the same
                // IP. They are appended after the fresh records, so that IP appears twice.
                addressInfo.ipList.forEach() { ipInfo ->
                    oldIpList.forEach(){
                        if(it.ip == ipInfo.ip) {
                            it.expire = ipInfo.expire
                            it.weight = ipInfo.weight
                        }
                    }
                }

                addressInfo.ipList.addAll(oldIpList);
                // Clearing latelyIp makes the next selectIpList choose from the new list.
                addressInfo.latelyIp = null
                foundOldAddress.put(buildKey, listOf(addressInfo))
                databaseHelper.updateAddressInfos(addressInfo)

                // 通知新的IP地址
                logger.debug(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
                // Only the server-returned IPs are announced, not the retained failed entries.
                IpCacheNotifier.notifyChanged(
                    addressInfo.host, newIpList
                    .map {
                        it.ip
                    })
                // 这里返回用户看到的IP列表，也就是缓存的IP列表，因此要更新IpList
                ipList = addressInfo.ipList
            }
            pendingHosts.remove(buildKey)
            return Pair(dnUnitSet, ipList)
        } else {
            pendingHosts.remove(buildKey)
            return null
        }
    }

    fun refreshAddressInfo(
        addressInfo: AddressInfo,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean
    ): Boolean {
        // A refresh counts as successful only when both a unit set and a non-empty IP list came
        // back.
        val refresh = {
            val ret = requestAddressInfo(addressInfo, sleep, refreshSet)
            ret != null && ret.first != null && ret.second != null && ret.second!!.isNotEmpty()
        }
        if (sync) {
            return refresh()
        } else {
            // The background path always returns false at once, whatever the request later
            // returns.
            deviceResource.executor.execute { refresh() }
            return false
        }
    }

    companion object {
        private const val TAG = "DnsUnionLogic"

        /**
         * Checks run in order: recent failure, exact port, carrier ignoring case, then unit set. A
         * null or empty requested set, or an IP with no set, always matches. Otherwise the IP's
         * normalized set must equal the request ignoring case, so "A" matches "a".
         */
        private fun IpInfo.isUsableIp(
            port: Int,
            dnUnitSet: String?,
            carrier: String?
        ): Boolean {
            // 30分钟内失败过的IP不可用
            if (isFailedRecently()) return false
            if (port != this.port) return false
            if (!this.carrier.equals(
                    carrier.normalize(), true
                )
            ) return false
            if (dnUnitSet.isNullOrEmpty()) return true
            if (this.dnUnitSet.isNullOrBlank()) return true
            return this.dnUnitSet.normalize().equals(
                dnUnitSet, true
            )
        }
    }

    fun getDnsConfig(): DnsConfig {
        return dnsConfig
    }

    fun getDeviceResource(): DeviceResource {
        return deviceResource
    }

    /**
     * Delegates to DomainUnitCache and returns its result.
     */
    fun updateDomainUnit(host: String, dnUnitSet: String, priority: Long, type: String): Boolean {
        return domainUnitCache.updateCache(host, dnUnitSet, priority, type)
    }
}
