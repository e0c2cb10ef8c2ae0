/*
 * Picks one source of IP addresses for each query from flags on the request. A forced local DNS
 * flag skips lookup. The domain-unit flag queries DnsUnionLogic and records the unit it hit on the
 * request. Otherwise the all-network lookup runs if enabled. A non-empty result becomes an Answer
 * with priority 100; any other result passes the request on to chain.answer.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.config.dns.DnsResolver
import com.heytap.config.model.Answer
import com.heytap.httpdns.allnet.AllnetHttpDns
import com.heytap.httpdns.extra.RequestExtras
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

class DnsCombineInterceptor(

    private val dnsCombineLogic: DnsUnionLogic,
    private val logger: HttpDnsLogger?,
    private val allNetEnabled: Boolean
) :
    DnsResolver {

    companion object {

        /**
         * Priority set on every Answer built here.
         */
        private const val PRIORITY = 100
    }

    @Throws(UnknownHostException::class)
    override fun resolve(chain: DnsResolver.Query): Answer {
        val request = chain.getQuestion()
        var pair: Pair<String?, List<IpInfo>?>? = null
        var ipList: List<IpInfo>? = null
        // The order of checks sets precedence: forced local beats domain unit, which beats
        // all-network.
        if (request.getBoolean(RequestExtras.forceLocalDnsKey())) {
            logger?.log("DnsCombineInterceptor", "domain force local dns")
        } else if (request.getBoolean(RequestExtras.domainUnitKey())) {
            // 保留命中的单元，写入请求
            logger?.log("DnsCombineInterceptor", "enter domain unit and ipList")
            pair = dnsCombineLogic.lookupIpList(request.hostInfo())
            ipList = pair.second
            val unitSet = pair.first
            if (unitSet != null) {
                // Written only when a unit was hit, so the request passed to chain.answer can
                // carry it.
                request.put(RequestExtras.hitUnitKey(), unitSet)
            }
        } else if (allNetEnabled) {
            // 未命中单元白名单，走全网的逻辑
            logger?.log(
                "DnsCombineInterceptor",
                "dns unit ignore,for not in white list"
            )
            // If getInstance returns null, ipList stays null and the query is delegated. The last
            // argument is true only for non-fallback requests.
            ipList = AllnetHttpDns.getInstance()?.lookup(
                request.hostInfo().host(),
                request.url(),
                !request
                    .isFallback()
            )
        } else {
            logger?.log(
                "DnsCombineInterceptor",
                "dns unit ignore,for not in white list and allnetHttpDnsEnable false"
            )
            ipList = emptyList()
        }
        // A null or empty list falls through to chain.answer with the same, possibly updated,
        // request.
        if (ipList != null && !ipList.isEmpty()) {
            return Answer
                .Builder(chain.getQuestion())
                .ipList(ipList.toMutableList())
                .priority(PRIORITY)
                .build()
        }
        return chain.answer(request)
    }
}
