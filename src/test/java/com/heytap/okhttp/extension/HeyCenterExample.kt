/*
 * Starts a local DNS service and a cloud-config server, and points the library at them through
 * system properties. It publishes a config named example_ipv6 and starts a header-echo server on a
 * free port. It then builds a HeyCenter from a HeyConfig whose IPv6Config names that config, waits
 * for the single-thread pool to drain, and sends one GET through the resulting client. The
 * properties and the published config are all set before HeyCenterBootstrap runs.
 */
package com.heytap.okhttp.extension

import android.app.Application
import cloudserver.CloudConfigServer
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.serverHost.config.DnsServerHostConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.sun.net.httpserver.HttpServer
import dnsservice.DnsServiceStub
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The network library's start: a HeyCenter with HTTP DNS, the IP switcher and cloud config,
 * against the stand-in services on 127.0.0.1, and one request through its client to a small
 * server that answers with the request headers it got.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeyCenterExample {

    @Test
    fun run() {
        val dnsService = DnsServiceStub.start()
        val cloudService = CloudConfigServer.start()
        System.setProperty(DnsServerHostConfig.HOST_PROPERTY, dnsService.baseUrl)
        System.setProperty("heytap.cloudconfig.url", cloudService.checkUrl)
        // Product example, name example_ipv6, then two numbers and the body. The body is one
        // tab-separated line: a host and ipv4_first.
        cloudService.publish("example", "example_ipv6", 1, 1, "local.game.test\tipv4_first\n".toByteArray())
        // Port 0 lets the OS choose a free port, which is read back for the request URL.
        val app = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler writes each request header as one indented "name: values" line, with several
        // values joined by commas.
        app.createContext("/") { exchange ->
            val body = exchange.requestHeaders.entries.joinToString("\n") { "  ${it.key}: ${it.value.joinToString()}" }.toByteArray()
            // The length passed here is the exact body size, so the response is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        app.start()

        val pool = Executors.newSingleThreadExecutor()
        val config = HeyConfig(
            RuntimeEnvironment.getApplication(), cloudProductId = "example", appId = "example-app", apiEnv = ApiEnv.TEST,
            threadPool = pool, iPv6Config = IPv6Config(true, "example_ipv6"),
            httpDnsConfig = DnsConfig(true, "CN", "example-app", innerWhiteList = listOf("local.game.test"))
        )
        val builder = OkHttpClient.Builder()
        val center = HeyCenterBootstrap.createHeyCenter(builder, config)!!
        // A single-thread executor runs tasks in submission order. Waiting on an empty task
        // therefore waits for every task queued before it, for at most 30 seconds.
        pool.submit {}.get(30, TimeUnit.SECONDS)
        val client = builder.heyCenter(center).build()

        // The host is the one named in innerWhiteList and in the published config. The port is the
        // one the OS gave the echo server.
        val url = "http://local.game.test:${app.address.port}/hello"
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        println("GET $url -> ${response.code}\nthe server got these headers:\n${response.body()}")
        app.stop(0)
        dnsService.stop()
        cloudService.stop()
    }
}
