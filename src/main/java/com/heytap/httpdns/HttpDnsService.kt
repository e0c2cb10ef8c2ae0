/*
 * Connects a host-resolution service to HeyCenter and handles the DNS callbacks HeyCenter makes.
 * The constructor always builds one DeviceResource, a ServerHostManager and a WhiteList. Only when
 * HTTP DNS is enabled does it also build a DnsUnionLogic and the unit and list caches. It then
 * registers lookup interceptors, a request-header builder and a response-header hook on HeyCenter.
 * Connection outcomes come back through markIpResult, which stores per-IP state through the DAO
 * and may start a re-resolve. One GSLB handler serves both outgoing header building and incoming
 * TAP-GSLB headers. When HTTP DNS is off, dnsLookup stays null, so the refresh and cache queries
 * below return false.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.config.listener.DnsEventListener
import com.heytap.config.listener.IpAddressVerifier
import com.heytap.config.listener.RequestHeaderHandle
import com.heytap.config.listener.ResourceProvider
import com.heytap.config.listener.ResponseHeaderInterceptor
import com.heytap.config.model.DnsType
import com.heytap.config.util.NetworkHelper
import com.heytap.common.util.StringUtil
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.allnet.AllnetHttpDns
import com.heytap.httpdns.command.GslbCommandHandler
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsListCache
import com.heytap.httpdns.dnsunion.DnsCombineInterceptor
import com.heytap.httpdns.dnsunion.DnsUnionLogic
import com.heytap.httpdns.domainUnit.DomainUnitCache
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.serverHost.ServerHostStrategy
import com.heytap.httpdns.whilteList.WhiteList
import com.heytap.httpdns.whilteList.WhiteListInterceptor
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.StatCallback
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.ArrayList
import java.util.concurrent.ExecutorService

class HttpDnsService(
    private val heyCenter: HeyCenter,
    private val envVar: DnsEnv,
    private val httpDnsConfig: DnsConfig,
    private val allnetDnsConfig: AllnetDnsConfig,
    private val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val statCallback: StatCallback?,
    private val executor: ExecutorService?
) : DnsEventListener {

    private val dnsEngine: DeviceResource
    private val serverHostManager: ServerHostManager
    private val whiteList: WhiteList

    /**
     * Set only in the constructor, and only when enableHttpDns is true, so every caller must
     * handle null.
     */
    private var dnsLookup: DnsUnionLogic? = null
    private var domainUnitManager: DomainUnitCache? = null
    private var dnsListManager: DnsListCache? = null

    init {

        // The !! throws if no ResourceProvider component is registered with HeyCenter.
        val resourceProvider = heyCenter.getComponent(ResourceProvider::class.java)!!
        val httpStatHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        dnsEngine = DeviceResource(
            heyCenter.getContext(), heyCenter.getLogger(), spConfig,
            resourceProvider, executor ?: HeyCenter.getIOExcPool()
        )
        serverHostManager =
            ServerHostManager(envVar, httpDnsConfig, dnsEngine, dnsDao, httpStatHelper)
        // The lazy local is read when it is passed to WhiteList, so the client is built there, and
        // that same instance later goes to DnsUnionLogic.
        val dnsServiceClient by lazy {
            DnsServiceClient(
                envVar,
                dnsEngine.logger,
                statCallback,
                ServerHostStrategy.create(envVar, serverHostManager)
            )
        }
        whiteList = WhiteList(
            envVar,
            httpDnsConfig,
            dnsEngine,
            dnsDao,
            dnsServiceClient,
            httpStatHelper
        )
        // The built-in white list is loaded on the IO executor, so construction does not wait for
        // it.
        dnsEngine.ioExecutor.execute { whiteList.init(httpDnsConfig.innerWhiteList) }
        heyCenter.addLookupInterceptors(
            WhiteListInterceptor(
                whiteList,
                heyCenter.getLogger()
            )
        )
        if (httpDnsConfig.enableHttpDns) {
            val dnsUnion = DnsUnionLogic(
                envVar,
                httpDnsConfig,
                dnsEngine,
                dnsDao,
                dnsServiceClient,
                httpStatHelper
            )
            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    dnsUnion, heyCenter.getLogger(),
                    allnetDnsConfig.enable
                )
            )
            dnsLookup = dnsUnion
            domainUnitManager =
                DomainUnitCache(httpDnsConfig, dnsEngine, dnsDao, httpStatHelper)
            dnsListManager = DnsListCache(httpDnsConfig, dnsEngine, dnsDao)
        }

        if (allnetDnsConfig.enable) {
            // Uses the caller's executor when one is given, otherwise the shared HeyCenter IO
            // pool, the same fallback DeviceResource gets.
            AllnetHttpDns.create(
                dnsEngine.context, allnetDnsConfig.region, allnetDnsConfig.appId,
                allnetDnsConfig.appSecret, executor ?: HeyCenter.getIOExcPool()
            )
        }
        heyCenter.addRequestHeaderHandle(object : RequestHeaderHandle {
            override fun handle(url: String): Map<String, String> {
                return buildRequestHeaders(url)
            }
        })

        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun intercept(url: String, headerGet: (key: String) -> String?) {
                handleGslbHeader(url, headerGet)
            }
        })

    }

    /**
     * Built on first use, from buildRequestHeaders or handleGslbHeader, and shared by both.
     */
    private val gslbHandler by lazy { GslbCommandHandler(this) }

    fun getWhiteList(): WhiteList {
        return whiteList
    }

    override fun onHostRemoved(host: String) {
        whiteList.remove(host)
    }

    override fun markIpResult(
        host: String,
        port: Int?,
        connIp: String,
        success: Boolean,
        errorMsg: String
    ) {
        // IP outcomes are tracked only for white-listed hosts; any other host returns without any
        // DAO write.
        if (!isInWhiteList(host)) {
            return
        }
        // Without a lookup result, a fresh AddressInfo is used, keyed by host, the HTTP type and
        // the current carrier.
        val addressInfo = dnsLookup?.getAddressInfo(host) ?: AddressInfo(
            host, DnsType.TYPE_HTTP.code,
            StringUtil.orDefault(dnsEngine.deviceInfo.carrier)
        )
        val carrier = dnsEngine.deviceInfo.carrier
        val set = StringUtil.orDefault(dnsLookup?.getDnUnitSet(host))
        val ipInfoList = ArrayList<IpInfo>()
        // Keeps the cached IPs of the current carrier whose address, normalised through
        // InetAddress, equals connIp as text, so two spellings of one IPv6 address still match.
        for (ipInfo in addressInfo.ipList) {
            if (ipInfo.carrier == carrier) {
                if (InetAddress.getByName(ipInfo.ip).hostAddress == connIp) {
                    ipInfoList.add(ipInfo)
                }
            }
        }
        val portMatchList = ArrayList<IpInfo>()
        for (ipInfo in ipInfoList) {
            if (port == null || port == ipInfo.port) {
                portMatchList.add(ipInfo)
            }
        }
        val updateIpInfos = ArrayList<IpInfo>()
        for (it in portMatchList) {
            // A success records the IP as latelyIp, but it is persisted only when markSuccess
            // reports true. A failure is always persisted, with a count of 1, the current network
            // type and the error message.
            if (success) {
                addressInfo.latelyIp = it
                if (it.markSuccess()) {
                    updateIpInfos.add(it)
                    dnsEngine.logger.d(
                        "HttpDnsCore",
                        "mark ip success:$it"
                    )
                }
            } else {
                it.markFailed(1, NetworkHelper.networkType(), errorMsg)
                dnsEngine.logger.w("HttpDnsCore", "mark IP failed:$it")
                updateIpInfos.add(it)
            }
        }
        dnsDao.updateIpInfo(updateIpInfos)
        //All invalid need to refresh
        dnsEngine.ioExecutor.execute {
            // A re-resolve runs only after a failure that leaves the address with no usable IP.
            // When unit sets are enabled, it also needs a non-empty set value.
            if (!addressInfo.isAddressAvailable() && !success) {
                dnsEngine.logger.w(
                    "HttpDnsCore",
                    "refresh dns dnSet $set for has not available ip info"
                )
                if (!httpDnsConfig.enableDnUnitSet || set.isNotEmpty()) {
                    dnsLookup?.refreshAddressInfo(addressInfo, false, false, false)
                }
            }
        }
    }

    override fun reportAllnetResult(
        url: String,
        ip: String,
        type: Int,
        success: Boolean,
        retry: Boolean,
        error: String
    ) {
        // Only allnet-type results are forwarded, and only while allnet is enabled; other types
        // are dropped.
        if (type == DnsType.TYPE_HTTP_ALLNET.code) {
            val result = ResultRecord()
            result.retry = retry
            result.success = success
            result.error = error
            if (allnetDnsConfig.enable) {
                AllnetHttpDns.onAllnetResult(allnetDnsConfig.reportConfig, url, ip, result)
            }
        }
    }

    fun handleGslbHeader(url: String, headerGet: (key: String) -> String?) {
        // Processing runs only when the response carries a TAP-GSLB header; the URL is parsed only
        // then.
        val header = headerGet("TAP-GSLB")
        header?.let {
            val uri: Uri = Uri.parse(url)
            gslbHandler.handleGslbHeader(uri, header)
        }
    }

    fun refreshDnsUnit(host: String, dnUnitSet: String, time: Long, type: String): Boolean {
        // Returns false when HTTP DNS is off or the unit update reports nothing added. Only an
        // added unit leads to refreshHost, and its result becomes the return value.
        val added = dnsLookup?.updateDomainUnit(host, dnUnitSet, time, type) ?: return false
        return if (added) {
            dnsLookup?.refreshHost(host, false, true, false) ?: false
        } else {
            false
        }
    }

    /**
     * Checks run in a fixed order: disabled HTTP DNS gives 0, then white-list membership gives 1,
     * then an IP literal gives 0, then the allnet host type is used if allnet is enabled, and
     * anything else gives 0.
     */
    override fun getHostType(host: String): Int {
        if (!httpDnsConfig.enableHttpDns) {
            return 0
        }
        val ipAddressVerifier = HeyCenter.getService(IpAddressVerifier::class.java)
        if (isInWhiteList(host)) {
            return 1
        }
        if (ipAddressVerifier != null && ipAddressVerifier.verifyAsIpAddress(host)) {
            return 0
        }
        if (allnetDnsConfig.enable) {
            return StringUtil.orDefault(AllnetHttpDns.hostType())
        }
        return 0
    }


    fun getDnsLookup(): DnsUnionLogic? {
        return dnsLookup
    }


    fun getDnsEngine(): DeviceResource {
        return dnsEngine
    }

    fun buildRequestHeaders(url: String): Map<String, String> {

        val uri = Uri.parse(url)
        val host = uri.host
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val result = mutableMapOf<String, String>()
        // TAP-SET is sent, empty by default, unless the SharedPreferences flag
        // gslb_force_local_dns_<host> is true. It carries the host's unit set only when that set
        // differs from the default one.
        if (!dnsEngine.spConfig.getBoolean("gslb_force_local_dns_$host", false)) {
            result["TAP-SET"] = ""
            val set = dnsLookup?.getDnUnitSet(host)
            if (set != null && set != DomainUnitCache.defaultDnUnitSet()) {
                result["TAP-SET"] = set
            }
        }
        // The GSLB headers are merged last, so any key they share with TAP-SET replaces the value
        // set above.
        result.putAll(gslbHandler.buildHeaders(host))

        val expGroupName = dnsEngine.deviceInfo.expGroupName
        val routeData = StringBuilder("1")
            .append("\u0001")
            .append(expGroupName)
            .append("\u0001")
            .append(this.httpDnsConfig.appId)
            .append("\u0001")
            .append(this.dnsEngine.deviceInfo.deviceId)
            .append("\u0001")
            .append(this.dnsEngine.deviceInfo.deviceModel)
            .append("\u0001")
            .append(this.httpDnsConfig.appVersion)
            .append("\u0001")
            .append(this.httpDnsConfig.region)
            .toString()
        val routeDataBytes = routeData.toByteArray()
        // NO_WRAP keeps the encoded value on one line so it is valid as a single header value.
        val routeDataBase64 = Base64.encode(routeDataBytes, Base64.DEFAULT or Base64.NO_WRAP)
        result["Route-Data"] = String(routeDataBase64)

        return result

    }

    fun getServerHostManager(): ServerHostManager {
        return serverHostManager
    }

    /**
     * Same refreshHost call as isHostInDnsSet except the last flag is true; returns false when
     * HTTP DNS is off.
     */
    fun isHostCached(host: String): Boolean {
        return dnsLookup?.refreshHost(host, false, true, true) ?: false
    }

    fun clearWhiteList() {
        whiteList.clear()
    }

    fun isInWhiteList(host: String): Boolean {
        return whiteList.contains(host)
    }

    fun checkDnsUnitSwitch(): Boolean {
        // Returns whatever WhiteList.update reports.
        return whiteList.update()
    }

    fun isHostInDnsSet(host: String): Boolean {
        return dnsLookup?.refreshHost(
            host, false, true, false) ?: false
    }

}
