/*
 * Resolves a host by asking the rest of the resolver chain first, and falls back to the injected
 * lookup function in three cases: the query is marked local-only, the chain returns no IPs, or the
 * chain's answer is not a success. Fallback results are rebuilt as local-type IpInfo entries and
 * tagged with code 101. Results from the chain are passed on tagged with code 100.
 */
package com.heytap.config.dns

import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.config.model.Answer
import com.heytap.config.model.DnsType
import com.heytap.config.model.Question
import java.net.UnknownHostException
import okhttp3.httpdns.IpInfo

class RealDnsInterceptor(
    private val lookup: (String) -> List<IpInfo>,
    private val logger: HttpDnsLogger?
) : DnsResolver {

    companion object {
        private const val TAG = "RealDnsInterceptor"
    }

    private fun localLookup(question: Question): Answer {
        logger?.log(TAG, "start use default local dns lookup ${question.hostInfo.host}")
        // Each looked-up entry is copied under the question's host with the local DNS type,
        // keeping only its ip and inetAddress.
        val ipInfoList = lookup.invoke(question.hostInfo.host).map {
            IpInfo(
                host = question.hostInfo.host,
                dnsType = DnsType.TYPE_LOCAL.code,
                ip = it.ip
            ).apply {
                inetAddress = it.inetAddress
                logger?.log(TAG, "use default local dns lookup $host:$this")
            }
        }.toMutableList()
        // 101 marks ips that came from the local lookup
        return Answer.Builder(question).setIpList(ipInfoList)
            .setCode(101).build()
    }

    @Throws(UnknownHostException::class)
    override fun resolve(chain: DnsResolver.Query): Answer {
        val question: Question = chain.getQuestion()
        // The cast throws ClassCastException for any Query that is not a RealChain.
        if ((chain as RealChain).isLocalOnly) {
            return localLookup(question)
        }
        val answer = chain.answer(question)
        val ipList = answer.ipList
        if (ipList.isNullOrEmpty() || !answer.isSuccess) {
            return localLookup(question)
        }
        // 100 marks ips that came from the chain
        return answer.newBuilder().setCode(100).build()
    }
}
