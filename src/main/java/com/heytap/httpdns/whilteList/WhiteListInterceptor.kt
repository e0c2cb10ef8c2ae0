package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.config.dns.DnsResolver
import com.heytap.config.model.Answer
import com.heytap.httpdns.extra.RequestExtras

/**
 * Marks on each question whether its host is white-listed and whether a command forced it onto
 * the local DNS, for the interceptors after it.
 */
class WhiteListInterceptor(private val whiteList: WhiteList, private val logger: Logger?) : DnsResolver {

    override fun resolve(chain: DnsResolver.Query): Answer {
        val question = chain.getQuestion()
        val host = question.hostInfo.host
        val inWhiteList = whiteList.contains(host)
        // The flag is read per host from the shared preferences, with the prefix and then the host
        // as key; missing means false.
        val forceLocalDns = whiteList.deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
        logger?.log("WhiteListInterceptor", "$host in white list: $inWhiteList, force local dns: $forceLocalDns")
        question.put(RequestExtras.domainUnitKey(), inWhiteList)
        question.put(RequestExtras.forceLocalDnsKey(), forceLocalDns)
        // Both flags are set on the question before it goes on to the next interceptor.
        return chain.answer(question)
    }
}
