/*
 * Drives an OkHttpClient built with a HeyCenter against ScriptedServer instances, whose recorded
 * requests and client ports show what the client sent and over which connection. A new client port
 * means a new connection, so comparing ports shows when pooled connections were dropped. The tests
 * cover retries asked for by the server, pool eviction after a 500, a failed route or an IP cache
 * change, redirect and retry flags that a RequestTag can override, a host retry policy, and
 * request and response header hooks.
 */
package com.heytap.okhttp.extension

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.api.HostRetryPolicy
import com.heytap.common.bean.RequestTag
import com.heytap.common.bean.TriState
import com.heytap.config.dns.DnsResolver
import com.heytap.config.listener.RequestHeaderHandle
import com.heytap.config.listener.ResponseHeaderInterceptor
import com.heytap.config.model.Answer
import com.heytap.httpdns.IpCacheNotifier
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.core.HeyCenter
import java.io.InterruptedIOException
import java.net.ConnectException
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClientExtensionTest {
    private val center = HeyCenter(RuntimeEnvironment.getApplication(), Logger(LogLevel.LEVEL_WARNING))
    private val client = OkHttpClient.Builder().heyCenter(center).build()

    /**
     * Sends a GET, attaching the RequestTag and the single header only when they are given.
     */
    private fun get(url: String, tag: RequestTag? = null, header: Pair<String, String>? = null) = client.newCall(
        Request.Builder().url(url).apply { tag?.let { tag(RequestTag::class.java, it) } }
            .apply { header?.let { header(it.first, it.second) } }.build()
    ).execute()

    @Test
    fun serverRetries() {
        // Two scripted 389 answers with a RequestTag give one retry on a new connection: two
        // client ports that differ.
        val retryOnce = ScriptedServer(389, 389)
        assertEquals(389, get("http://127.0.0.1:${retryOnce.port}/", RequestTag()).code)
        assertEquals(2, retryOnce.clientPorts.size)
        assertNotEquals(retryOnce.clientPorts[0], retryOnce.clientPorts[1])

        val target = ScriptedServer(399, ip = "127.0.0.2", replyHeaders = mapOf("TAP-RETRY-IP" to "127.0.0.2"))
        val first = ScriptedServer(399, port = target.port, replyHeaders = mapOf("TAP-RETRY-IP" to "x,127.0.0.2"))
        assertThrows(InterruptedIOException::class.java) { get("http://127.0.0.1:${target.port}/", RequestTag()) }
        val retry = target.requests.single()
        // The retry carries the chosen IP, the IP it left and MAX-RETRY TRUE; target answers 399
        // once more, gets only that one request, and the call ends in InterruptedIOException.
        assertEquals(listOf("127.0.0.2", "127.0.0.1", "TRUE"), listOf("TAP-RETRY-IP", "Last-Ip", "MAX-RETRY").map { retry.getFirst(it) })
        listOf(retryOnce, target, first).forEach { it.stop() }
    }

    @Test
    fun serverErrorsAndRouteFailuresEvictThePool() {
        val server = ScriptedServer(200, 500)
        // The first two gets share a connection; the 500 given to the second makes the third open
        // a new one.
        repeat(3) { get("http://127.0.0.1:${server.port}/") }
        assertEquals(server.clientPorts[0], server.clientPorts[1])
        assertNotEquals(server.clientPorts[1], server.clientPorts[2])

        var ip = "127.0.0.1"
        // The resolver answers with whatever ip holds at lookup time, so changing ip redirects
        // svc.test.
        center.addLookupInterceptors(DnsResolver { Answer.Builder(it.question).setIpList(mutableListOf(IpInfo(ip = ip))).build() })
        get("http://svc.test:${server.port}/")
        ip = "127.0.0.3"
        assertThrows(ConnectException::class.java) { get("http://svc.test:${server.port}/") }
        ip = "127.0.0.1"
        get("http://svc.test:${server.port}/")
        assertNotEquals(server.clientPorts[3], server.clientPorts[4])
        server.stop()
    }

    @Test
    fun redirectsAndConnectionRetriesFollowTheTagElseTheClient() {
        // strict turns off both redirects and connection retries, so only a tag can turn them on.
        val strict = OkHttpClient.Builder().followRedirects(false).retryOnConnectionFailure(false).build()
        fun request(tag: RequestTag?) = Request.Builder().url("http://h.test/").apply { tag?.let { tag(RequestTag::class.java, it) } }.build()
        val all = RequestTag(TriState.TRUE, TriState.TRUE, TriState.TRUE)
        // For each check, a tag with all TRUE overrides strict, a default RequestTag leaves
        // strict's false, and with no tag the default client decides, which gives true.
        for (check in listOf(RetryHelper::shouldFollowRedirect, RetryHelper::shouldFollowRedirectByTag, RetryHelper::shouldRetryOnConnectionFailure)) {
            assertTrue(check(request(all), strict))
            assertFalse(check(request(RequestTag()), strict))
            assertTrue(check(request(null), client))
        }
        // A FALSE tag turns off connection retry even on the default client.
        assertFalse(RetryHelper.shouldRetryOnConnectionFailure(request(RequestTag(retryOnConnectionFailure = TriState.FALSE)), client))

        val asked = mutableListOf<String>()
        // The policy asks for 2 retries and records each host it is asked about.
        center.regComponent(HostRetryPolicy::class.java, object : HostRetryPolicy {
            override fun onServerRetry(host: String) = Unit
            override fun retryTimes(host: String): Int? = 2.also { asked += host }
        })
        // Starting and stopping a server yields a port with nothing listening, so every attempt
        // fails to connect.
        val closed = ScriptedServer().apply { stop() }.port
        assertThrows(ConnectException::class.java) { get("http://127.0.0.1:$closed/") }
        assertEquals(List(3) { "127.0.0.1" }, asked)
    }

    @Test
    fun headerRulesGoOutAndResponseHeadersReachTheHooks() {
        val server = ScriptedServer(replyHeaders = mapOf("X-Reply" to "r"))
        // The handle adds X-Add and maps X-Drop to an empty value, which removes the caller's
        // X-Drop from the outgoing request.
        center.addRequestHeaderHandle(RequestHeaderHandle { mapOf("X-Add" to "1", "X-Drop" to "") })
        val seen = mutableListOf<Pair<String, String?>>()
        center.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun intercept(url: String, headerGet: (String) -> String?) {
                seen += url to headerGet("X-Reply")
            }
        })
        val url = "http://127.0.0.1:${server.port}/a?b=1"
        get(url, header = "X-Drop" to "old")
        assertEquals("1", server.requests[0].getFirst("X-Add"))
        assertNull(server.requests[0].getFirst("X-Drop"))
        // The interceptor gets the full URL with its query and reads X-Reply through headerGet.
        assertEquals(listOf(url to "r"), seen)
        server.stop()
    }

    @Test
    fun aChangeOfAHostsIpsEvictsItsPooledConnections() {
        val server = ScriptedServer()
        val url = "http://127.0.0.1:${server.port}/"
        repeat(2) { get(url) }
        // notifyChanged for the host drops its pooled connection, and notifyAllChanged does too,
        // so four gets use three connections and only the first two share one.
        IpCacheNotifier.notifyChanged("127.0.0.1", listOf("127.0.0.1"))
        get(url)
        IpCacheNotifier.notifyAllChanged(listOf("127.0.0.1"))
        get(url)
        assertEquals(3, server.clientPorts.toSet().size)
        assertEquals(server.clientPorts[0], server.clientPorts[1])
        server.stop()
    }
}
