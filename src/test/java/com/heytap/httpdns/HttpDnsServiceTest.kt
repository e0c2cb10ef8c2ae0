/*
 * Drives HttpDnsService through HeyCenter lookups against the DnsServiceStub server, covering
 * white-listed resolution, refresh of expired ips, failure marking, GSLB header commands, allnet
 * resolution and ip filtering. The Before hook points DnsServerHostConfig.HOST_PROPERTY at that
 * server. JUnit makes a new instance for each test, so each test gets its own server, pool and
 * change list. Services and centers share the one-thread pool, and calling idle() after an
 * asynchronous step lets the next assertion see its result.
 */
package com.heytap.httpdns

import android.app.Application
import android.os.Build
import android.util.Base64
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.manager.DeviceInfoImpl
import com.heytap.config.dns.DnsResolver
import com.heytap.config.listener.ChangeListener
import com.heytap.config.listener.ResourceProvider
import com.heytap.config.model.Answer
import com.heytap.config.model.DnsType
import com.heytap.config.model.Question
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.config.DnsServerHostConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.HeyCenterBootstrap
import com.sun.net.httpserver.HttpServer
import dnsservice.DnsServiceStub
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpDnsServiceTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A single thread runs tasks strictly in submission order, which is what lets idle() wait for
     * all earlier work.
     */
    private val pool = Executors.newSingleThreadExecutor()
    private val server = DnsServiceStub.start()
    private val changes = mutableListOf<Pair<String, List<String>>>()
    private val listener = object : ChangeListener {
        override fun notifyChanged(type: String, config: List<String>) {
            changes += type to config
        }

        override fun notifyAllChanged(config: List<String>) = Unit
    }

    @Before
    fun pointAtTheService() {
        System.setProperty(DnsServerHostConfig.HOST_PROPERTY, server.baseUrl)
    }

    @After
    fun stop() {
        server.stop()
        pool.shutdown()
    }

    private fun newService(center: HeyCenter, allnet: AllnetDnsConfig = AllnetDnsConfig("CN", "", "")): HttpDnsService {
        center.regComponent(ResourceProvider::class.java, DeviceInfoImpl(context, center.logger, "device-1"))
        // Gives each scenario one white-listed host; hosts under other.test stay off the list.
        val hosts = listOf("api", "cdn", "mark", "gslb", "notify", "usable", "parse", "nodns").map { "$it.game.test" }
        val service = HttpDnsService(
            center, DnsEnv(ApiEnv.TEST, "CN"), DnsConfig(true, "CN", "app-1", "2.0", innerWhiteList = hosts), allnet,
            HttpDnsDao.create(context, center.logger, "", ""), context.getSharedPreferences("hosts", 0), null, pool
        )
        idle()
        return service
    }

    private fun center() = HeyCenter(context, Logger(LogLevel.LEVEL_WARNING))

    /** Waits for the tasks queued on the pool so far. */
    private fun idle() {
        // The empty task runs only after every task queued before it; get throws a
        // TimeoutException after 10 seconds.
        pool.submit {}.get(10, TimeUnit.SECONDS)
    }

    private fun HeyCenter.lookup(host: String): Answer =
        lookup(Question(DnsIndex(host, 443), "https://$host/", false), false)

    private fun Answer.ips() = ipList.map { it.ip }.toSet()

    private fun HttpDnsService.gslb(url: String, header: String) {
        // The getter returns the given value only for TAP-GSLB and null for any other name; idle
        // then waits for any work the call queued.
        handleGslbHeader(url) { if (it == "TAP-GSLB") header else null }
        idle()
    }

    @Test
    fun whiteListedHostResolvesThroughTheServiceAndThenFromTheDatabase() {
        val center = center()
        val service = newService(center)
        val answer = center.lookup("api.game.test")
        assertEquals(100, answer.code)
        assertEquals(setOf("192.0.2.1", "192.0.2.2"), answer.ips())
        assertTrue(answer.ipList.all { it.port == 443 })
        assertEquals("unit-a", service.getDnsLookup()!!.getDnUnitSet("api.game.test"))

        // With the property no longer naming the server, these ips come from what the first
        // service stored.
        System.setProperty(DnsServerHostConfig.HOST_PROPERTY, "")
        val center2 = center()
        newService(center2)
        assertEquals(setOf("192.0.2.1", "192.0.2.2"), center2.lookup("api.game.test").ips())
    }

    @Test
    fun expiredIpsComeBackAndAreRefreshedWhileUnknownHostsFallThrough() {
        val center = center()
        val service = newService(center)
        center.addLookupInterceptors(DnsResolver { Answer.Builder(it.question).setIpList(mutableListOf(IpInfo(ip = "192.0.2.99"))).build() })
        center.lookup("cdn.game.test")
        val cached = service.getDnsLookup()!!.getAddressInfo("cdn.game.test")!!
        // The next lookup still returns these expired ips, and after idle the refresh it started
        // has replaced them in this same AddressInfo.
        cached.ipList.forEach { it.expire = 0 }
        assertEquals(setOf("198.51.100.7", "198.51.100.8"), center.lookup("cdn.game.test").ips())
        idle()
        assertTrue(cached.ipList.isNotEmpty() && cached.ipList.none { it.isExpire })
        assertEquals(setOf("192.0.2.99"), center.lookup("nodns.game.test").ips())
    }

    @Test
    fun markIpResultStoresFailuresRefreshesAndKeepsTheLatestIp() {
        val center = center()
        val service = newService(center)
        val host = "mark.game.test"
        center.lookup(host)
        val cached = service.getDnsLookup()!!.getAddressInfo(host)!!
        // Each failed call passes a null port and a reason; the DAO read just below runs without
        // waiting on the pool and finds a failCount of 1 for each ip.
        service.markIpResult(host, null, "192.0.2.51", false, "timeout")
        service.markIpResult(host, null, "192.0.2.52", false, "timeout")
        val stored = HttpDnsDao.create(context, null, "", "").queryAddressInfo(host, DnsType.TYPE_HTTP, cached.carrier)!!
        assertEquals(setOf("192.0.2.51", "192.0.2.52"), stored.ipList.filter { it.failCount == 1 }.map { it.ip }.toSet())
        idle()
        idle()
        assertTrue(cached.ipList.any { it.ip == "192.0.2.51" && it.failCount == 0 })

        service.markIpResult(host, 443, "192.0.2.52", true, "")
        assertEquals("192.0.2.52", cached.latelyIp!!.ip)
        assertEquals("192.0.2.52", center.lookup(host).ipList.first().ip)
    }

    @Test
    fun gslbHeadersGoOutAndCommandsRunInVersionOrder() {
        val center = center()
        val service = newService(center)
        val url = "https://gslb.game.test/v1"
        center.lookup("gslb.game.test")
        val headers = service.buildRequestHeaders(url)
        assertEquals("unit-g", headers["TAP-SET"])
        assertEquals("0,0", headers["TAP-GSLB"])
        val routeData = String(Base64.decode(headers["Route-Data"], Base64.DEFAULT))
        // Among the fields are app-1, 2.0 and CN as given to DnsConfig, device-1 from
        // DeviceInfoImpl and the device model.
        assertEquals(listOf("1", "", "app-1", "device-1", Build.MODEL, "2.0", "CN"), routeData.split("\u0001"))

        // Command 2 at version 2 forces local DNS: LOCAL-DNS appears, TAP-SET is removed and the
        // first number becomes 2.
        service.gslb(url, "2,2")
        val forced = service.buildRequestHeaders(url)
        assertEquals("1", forced["LOCAL-DNS"])
        assertNull(forced["TAP-SET"])
        assertEquals("2,0", forced["TAP-GSLB"])

        // Commands apply in version order, not as written: 6 at version 3 lifts the forced local
        // DNS before 4 at version 4 sets unit-x, and 5 at version 1 makes the second number 1.
        service.gslb(url, "4,4,unit-x,a,b;6,3;5,1")
        assertEquals(listOf("unit-x", "4,1", null), service.buildRequestHeaders(url).let { listOf(it["TAP-SET"], it["TAP-GSLB"], it["LOCAL-DNS"]) })

        // 3 at version 5, then 1 at version 6, restore the unit-g from the lookup and raise the
        // first number to 6.
        service.gslb(url, "1,6;3,5")
        assertEquals(listOf("unit-g", "6,1"), service.buildRequestHeaders(url).let { listOf(it["TAP-SET"], it["TAP-GSLB"]) })
    }

    @Test
    fun hostOutsideTheWhiteListResolvesThroughAllnet() {
        val center = center()
        // With allnet enabled, a host off the white list gets the allnet type and resolves through
        // it.
        val service = newService(center, AllnetDnsConfig("CN", "app-1", "secret-1", enable = true))
        val host = "ads.other.test"
        assertEquals(DnsType.TYPE_HTTP_ALLNET.code, service.getHostType(host))
        assertEquals(setOf("203.0.113.5", "203.0.113.6"), center.lookup(host).ips())
        service.reportAllnetResult("https://$host/", "203.0.113.5", DnsType.TYPE_HTTP_ALLNET.code, false, false, "refused")
        assertEquals(setOf("203.0.113.6"), center.lookup(host).ips())

        // through a started center's client: the refused ip is stored as failed, and then skipped
        val app = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Port 0 takes a free port, read back through app.address.port; a length of -1 sends the
        // 204 with no body.
        app.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        app.start()
        val builder = OkHttpClient.Builder()
        val config = HeyConfig(
            context, appId = "app-1", apiEnv = ApiEnv.TEST, threadPool = pool, httpDnsConfig = DnsConfig(true, "CN", "app-1"),
            extDnsConf = AllnetDnsConfig("CN", "app-1", "secret-1", enable = true)
        )
        val client = builder.heyCenter(HeyCenterBootstrap.createHeyCenter(builder, config)!!).build()
        idle()
        val failCount = { HttpDnsDao.create(context, null, "", "").queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET)["refuse.other.test"]!!.single { it.ip == "127.0.0.2" }.failCount }
        repeat(2) {
            // The count is 1 after both calls: the first call stores one failure and the second
            // adds none.
            assertEquals(204, client.newCall(Request.Builder().url("http://refuse.other.test:${app.address.port}/").build()).execute().code)
            assertEquals(1, failCount())
        }
        app.stop(0)
    }

    @Test
    fun ipCacheNotifierTellsListenersOfAHostsNewIps() {
        IpCacheNotifier.addListener(listener)
        val center = center()
        newService(center)
        center.lookup("notify.game.test")
        // Only this host's entries are compared; the single lookup must send exactly one change
        // carrying both ips.
        assertEquals(listOf(listOf("192.0.2.71", "192.0.2.72")), changes.filter { it.first == "notify.game.test" }.map { it.second })
    }

    @Test
    fun onlyIpsOfThePortCarrierAndUnitSetThatDidNotFailRecentlyAreUsed() {
        val center = center()
        val service = newService(center)
        val host = "usable.game.test"
        center.lookup(host)
        val lookup = service.getDnsLookup()!!
        val cached = lookup.getAddressInfo(host)!!
        fun ip(ip: String, port: Int = 443, carrier: String = cached.carrier, set: String? = "unit-u") =
            IpInfo(host, 1, 600, carrier, ip, port, dnUnitSet = set)
        cached.ipList.clear()
        cached.ipList += listOf(
            ip("192.0.2.81"),
            ip("192.0.2.82", set = ""),
            ip("192.0.2.83", set = "unit-other"),
            ip("192.0.2.84", port = 80),
            ip("192.0.2.85", carrier = "other-carrier"),
            ip("192.0.2.86").apply { markFailed(1, "WIFI", "reset") }
        )
        // The filter drops 83 for its other unit set, 84 for port 80, 85 for its other carrier and
        // 86 for its recent failure.
        assertEquals(setOf("192.0.2.81", "192.0.2.82"), lookup.lookupIpList(DnsIndex(host, 443)).second.map { it.ip }.toSet())
    }

    @Test
    fun serviceAnswerLinesAreParsedAndBadOnesSkipped() {
        val lookup = newService(center()).getDnsLookup()!!
        val (unitSet, ips) = lookup.lookupIpList(DnsIndex("parse.game.test", 0))
        assertEquals("unit-p", unitSet)
        // ttl is a Long, hence 60L and 3600L; a boxed Int would never equal it.
        assertEquals(
            mapOf("192.0.2.41" to listOf(60L, 5, "unit-p"), "192.0.2.43" to listOf(3600L, 0, ""), "192.0.2.45" to listOf(60L, 7, "unit-p")),
            ips.associate { it.ip to listOf(it.ttl, it.weight, it.dnUnitSet) }
        )
    }

    @Test
    fun gslbHostCommandsNeedTheWhiteListAndTheirArguments() {
        val service = newService(center())
        // plain.other.test is off the white list, so host command 3 is ignored while 5 at version
        // 9 still sets the second number.
        service.gslb("https://plain.other.test/", "3,7;5,9")
        assertEquals("0,9", service.buildRequestHeaders("https://plain.other.test/")["TAP-GSLB"])
        // Neither 4 with a single argument nor a bare 7 changes anything. The 9 set through
        // plain.other.test shows here too, so the second number is not kept per host.
        service.gslb("https://gslb.game.test/", "4,3,unit-y;7")
        assertEquals("0,9", service.buildRequestHeaders("https://gslb.game.test/")["TAP-GSLB"])
        assertFalse(service.buildRequestHeaders("https://gslb.game.test/").containsKey("LOCAL-DNS"))
    }
}
