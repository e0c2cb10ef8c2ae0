/*
 * Checks how HeyCenter.lookup chooses between its interceptor chain and the local resolver, and
 * how Answer.code records that choice. The interceptor reads the mutable served list on every
 * call, so filling that list between lookups changes the chain's answer without registering
 * anything again.
 */
package com.heytap.config.dns

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.config.model.Answer
import com.heytap.config.model.DnsType
import com.heytap.config.model.Question
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealDnsInterceptorTest {

    @Test
    fun heyCenterLookupMarksWhereTheIpsCameFrom() {
        val center = HeyCenter(RuntimeEnvironment.getApplication(), Logger(LogLevel.LEVEL_VERBOSE))
        val served = mutableListOf<IpInfo>()
        center.addLookupInterceptors(DnsResolver { chain -> Answer.Builder(chain.question).setIpList(served).build() })
        fun lookup(localOnly: Boolean) = center.lookup(Question(DnsIndex("localhost", 80), "http://localhost/", false), localOnly)

        // nothing from the chain: the local lookup answers
        val local = lookup(false)
        // 101 marks the local fallback, whose entries carry TYPE_LOCAL's code; 100 below marks ips
        // from the chain, which then make up the whole list, and a local-only lookup gets 101 even
        // while served holds an ip.
        assertEquals(101, local.code)
        assertTrue(local.ipList.any { it.ip == "127.0.0.1" && it.host == "localhost" && it.dnsType == DnsType.TYPE_LOCAL.code })

        served.add(IpInfo(host = "localhost", ip = "10.0.0.7"))
        val fromChain = lookup(false)
        assertEquals(100, fromChain.code)
        assertEquals(listOf("10.0.0.7"), fromChain.ipList.map { it.ip })

        // local-only questions skip the chain
        assertEquals(101, lookup(true).code)
    }
}
