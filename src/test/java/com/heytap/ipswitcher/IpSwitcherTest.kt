/*
 * Checks the IP switcher two ways. In the first, a client's HeyCenter reads per-host strategies
 * from a published cloud config and reorders ips after a failed connection. In the second,
 * Strategy.StrategyFactory selects ips by address family on its own.
 */
package com.heytap.ipswitcher

import android.app.Application
import cloudserver.CloudConfigServer
import com.heytap.config.dns.DnsResolver
import com.heytap.config.model.Answer
import com.heytap.config.model.Question
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.env.ApiEnv
import com.heytap.ipswitcher.strategy.Strategy
import com.heytap.nearx.cloudconfig.await
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.okhttp.extension.HeyCenterBootstrap
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IpSwitcherTest {

    @Test
    fun aFailedIpLosesWeightAndTheHostsStrategyPicksItsIps() {
        val server = CloudConfigServer.start()
        System.setProperty("heytap.cloudconfig.url", server.checkUrl)
        // One tab-separated row gives two.test the ipv4_only strategy, under the config id that
        // IPv6Config names below.
        server.publish("switcher", "switcher_ipv6", 1, 1, "two.test\tipv4_only\n".toByteArray())
        val pool = Executors.newSingleThreadExecutor()
        val config = HeyConfig(
            RuntimeEnvironment.getApplication(), cloudProductId = "switcher", apiEnv = ApiEnv.TEST,
            threadPool = pool, iPv6Config = IPv6Config(true, "switcher_ipv6")
        )
        val builder = OkHttpClient.Builder()
        val center = HeyCenterBootstrap.createHeyCenter(builder, config)!!
        // The single-thread pool runs this empty task only after every task the bootstrap queued.
        pool.submit {}.get(30, TimeUnit.SECONDS)
        // Other hosts pass on through the chain; two.test gets two IPv4 ips of weight 40 and one
        // IPv6 ip of weight 100.
        center.addLookupInterceptors(DnsResolver { query ->
            if (query.question.hostInfo.host != "two.test") query.answer(query.question)
            else Answer.Builder(query.question).setIpList(mutableListOf(
                IpInfo(ip = "127.0.0.1", weight = 40), IpInfo(ip = "127.0.0.2", weight = 40), IpInfo(ip = "::1", weight = 100)
            )).build()
        })
        // use closes the socket, leaving a port with nothing listening, so the call below is
        // refused with an IOException.
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val client = builder.heyCenter(center).build()
        assertThrows(IOException::class.java) { client.newCall(Request.Builder().url("http://127.0.0.1:$closed/").build()).execute() }

        val question = Question(DnsIndex("two.test", 80), "http://two.test/", false)
        await { center.lookup(question, false).ipList.map { it.ip } == listOf("127.0.0.2", "127.0.0.1") }
        server.stop()
        pool.shutdown()
    }

    @Test
    fun strategiesPickByFamilyAndAnUnknownNameKeepsEveryIp() {
        val ips = listOf("::1", "127.0.0.1", "::2", "127.0.0.2").map { IpInfo(ip = it) }
        fun pick(name: String) = Strategy.StrategyFactory.create(name).select(ips).map { it.ip }
        // A _first strategy moves one family ahead and keeps the input order within each family;
        // an _only strategy drops the other family.
        assertEquals(listOf("127.0.0.1", "127.0.0.2", "::1", "::2"), pick("ipv4_first"))
        assertEquals(listOf("::1", "::2", "127.0.0.1", "127.0.0.2"), pick("ipv6_first"))
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), pick("ipv4_only"))
        assertEquals(listOf("::1", "::2"), pick("ipv6_only"))
        // An unknown name gives the default strategy, which keeps every ip in input order; a null
        // list selects to an empty one.
        assertEquals(ips.map { it.ip }, pick("no_such"))
        assertEquals(Strategy.defaultName(), Strategy.StrategyFactory.create("no_such").name)
        assertEquals(emptyList<String>(), Strategy.StrategyFactory.create("ipv4_only").select(null))
    }
}
