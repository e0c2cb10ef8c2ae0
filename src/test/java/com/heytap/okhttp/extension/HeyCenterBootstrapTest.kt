/*
 * Checks HeyCenterBootstrap and the config pieces it wires up, against a local cloud config server
 * whose check URL goes into the system property when each test instance is made. With a full
 * HeyConfig, createHeyCenter registers device info, HTTP DNS, stats, a request handler, net
 * detection, a response header handler and a retry module fed by cloud config, and swaps the
 * builder's trace interceptor for a new one. A null config gives null and a config without a
 * context throws. The last test covers header hooks keyed on product version and providers that
 * map entity classes to config codes.
 */
package com.heytap.okhttp.extension

import android.app.Application
import cloudserver.CloudConfigServer
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.iinterface.IHttpDns
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.manager.DeviceInfoImpl
import com.heytap.httpdns.HttpDnsService
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DnsConfig
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.config.Ipv6ConfigEntity
import com.heytap.nearx.cloudconfig.await
import com.heytap.nearx.cloudconfig.testCtrl
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.DetectorManager
import com.heytap.nearx.http.detector.config.DetectorService
import com.heytap.nearx.http.detector.exception.DetectorException
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.StatConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.trace.TraceConfigEntity
import com.heytap.nearx.okhttp.trace.TraceInterceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.tap.RequestHandlerImpl
import com.heytap.nearx.tap.Version
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.retry.RetryModule
import com.heytap.trace.AppTraceConfig
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeyCenterBootstrapTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val server = CloudConfigServer.start().also { System.setProperty("heytap.cloudconfig.url", it.checkUrl) }
    private val pool = Executors.newSingleThreadExecutor()

    @After
    fun stop() {
        server.stop()
        pool.shutdown()
    }

    @Test
    fun createHeyCenterRegistersItsComponentsAndAttachesCloudConfig() {
        // http_retry for product boot lists svc.test with 2, which the retry module must pick up.
        server.publish("boot", "http_retry", 1, 1, "svc.test\t2\n".toByteArray())
        val listener = object : DetectListener {
            override fun onResult(domain: String, key: String, value: String) = Unit
            override fun onError(domain: String, e: DetectorException) = Unit
        }
        val config = HeyConfig(
            context, cloudProductId = "boot", appId = "boot-app", apiEnv = ApiEnv.TEST, threadPool = pool,
            statConfig = StatConfig(true, 100), iPv6Config = IPv6Config(true, "boot_ipv6"),
            appTraceConfig = AppTraceConfig(true, 1, "boot_trace"), httpDnsConfig = DnsConfig(true, "CN", "boot-app"),
            enableNetDetect = true, detectListener = listener
        )
        val oldTrace = TraceInterceptor(Logger(LogLevel.LEVEL_WARNING), null)
        val builder = OkHttpClient.Builder().addInterceptor(oldTrace)
        val center = HeyCenterBootstrap.createHeyCenter(builder, config)!!
        // Waiting on an empty task lets setup work queued earlier on the single-thread pool finish
        // before the checks.
        pool.submit {}.get(30, TimeUnit.SECONDS)

        assertTrue(center.getComponent(IDeviceInfo::class.java) is DeviceInfoImpl)
        assertTrue(center.getComponent(IHttpDns::class.java) is HttpDnsService)
        assertNotNull(center.getComponent(HttpStatHelper::class.java))
        assertTrue(HeyCenter.getService(IRequestHandler::class.java) is RequestHandlerImpl)
        // The builder ends with exactly one TraceInterceptor and it is not oldTrace, so the
        // existing one was replaced rather than joined.
        assertTrue(builder.interceptors().single() is TraceInterceptor && builder.interceptors()[0] !== oldTrace)
        assertEquals(Version.userAgent(), center.userAgent)
        assertNotNull(center.getComponent(DetectorManager::class.java))
        assertSame(listener, center.getComponent(DetectListener::class.java))
        assertTrue(center.getRspHeaderInterceptors().any { it is ResponseHeaderHandler })
        val retry = center.getComponent(RetryModule::class.java)!!
        // The retry count comes from cloud config asynchronously, so it is polled; an unlisted
        // host gives null.
        await { retry.retryTimes("svc.test") == 2 }
        assertNull(retry.retryTimes("other.test"))
    }

    @Test
    fun withoutAContextOrAProductIdTheStartStopsShort() {
        assertNull(HeyCenterBootstrap.createHeyCenter(OkHttpClient.Builder(), null))
        assertThrows(IllegalArgumentException::class.java) { HeyCenterBootstrap.createHeyCenter(OkHttpClient.Builder(), HeyConfig(null)) }
        val config = HeyConfig(context, threadPool = pool, iPv6Config = IPv6Config(true, "x"), enableNetDetect = true)
        val center = HeyCenter(context, Logger(LogLevel.LEVEL_WARNING))
        // Run directly on a config without a product id, the setup task registers no
        // DetectorManager and no response header interceptor, even with detection and IPv6
        // enabled.
        CloudSetupTask(config, center, IpSwitcher(), center.logger).run()
        assertNull(center.getComponent(DetectorManager::class.java))
        assertTrue(center.getRspHeaderInterceptors().isEmpty())
    }

    @Test
    fun headerHooksFollowTheProductVersionAndProvidersGiveConfigCodes() {
        val ctrl = testCtrl("hooks", DetectorService::class.java)
        // the product version and the User-Agent share one hidden header name: the last stays
        assertEquals(mapOf("" to Version.userAgent()), RequestHeaderProvider(ctrl).handle("http://h.test/"))
        // Waiting until the controller is initialized and not updating gives a stable count of
        // check requests for this product.
        await { ctrl.isInitialized() && !ctrl.isUpdating() }
        val checks = server.checkRequests("hooks")
        val handler = ResponseHeaderHandler(ctrl, HeyCenter(context, ctrl.logger), "hooks")
        // A value naming another product starts no check, while hooks:9 for this product starts
        // exactly one more, still one after a 300 ms pause.
        handler.intercept("http://h.test/") { "other:9" }
        handler.intercept("http://h.test/") { "hooks:9" }
        await { server.checkRequests("hooks") > checks }
        Thread.sleep(300)
        assertEquals(checks + 1, server.checkRequests("hooks"))

        val ipv6 = IPv6Config(true, "v6_code")
        val trace = AppTraceConfig(true, 1, "trace_code")
        val both = Ipv6ServiceConfigProvider(ipv6, trace)
        // The combined provider maps Ipv6ConfigEntity to the IPv6 code and TraceConfigEntity to
        // the trace code, each paired with -1, and any other class to an empty code.
        assertEquals(
            listOf("v6_code" to -1, "trace_code" to -1, "" to -1),
            listOf(Ipv6ConfigEntity::class.java, TraceConfigEntity::class.java, String::class.java).map { both.configInfo(it) }
        )
        // Each single provider answers its own entity class the same way as the combined one.
        assertEquals("trace_code" to -1, TraceConfigProvider(trace).configInfo(TraceConfigEntity::class.java))
        assertEquals("v6_code" to -1, Ipv6ConfigProvider(ipv6).configInfo(Ipv6ConfigEntity::class.java))
    }
}
