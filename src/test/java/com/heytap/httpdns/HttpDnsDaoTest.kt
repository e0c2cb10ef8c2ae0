/*
 * Walks HttpDnsDao through each kind of record it keeps: domain unit sets, address infos with
 * their ips, the domain white list and server hosts.
 */
package com.heytap.httpdns

import android.app.Application
import com.heytap.config.model.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpDnsDaoTest {

    @Test
    fun storesAndReadsBackUnitSetsIpsAddressesWhiteListAndServerHosts() {
        val dao = HttpDnsDao.create(RuntimeEnvironment.getApplication(), null, "", "")
        dao.updateDnUnitSet(DomainUnitEntity("unit-1", 0, "dao.test", "", ""))
        dao.updateDnUnitSet(DomainUnitEntity("unit-2", 0, "dao.test", "", ""))
        // A second unit set for the same host replaces the first rather than being added beside
        // it.
        assertEquals(listOf("unit-2"), dao.getDomainUnitSet("dao.test").map { it.dnUnitSet })

        val ip = IpInfo("dao.test", DnsType.TYPE_HTTP.code, 60, "c1", "192.0.2.90", 443, dnUnitSet = "unit-2")
        dao.updateAddressInfos(AddressInfo("dao.test", DnsType.TYPE_HTTP.code, "c1").apply { ipList.add(ip) })
        ip.markFailed(1, "WIFI", "reset")
        // The failCount of 1 read back below comes from this markFailed, saved by updateIpInfo.
        dao.updateIpInfo(listOf(ip))
        val stored = dao.queryAddressInfo("dao.test", DnsType.TYPE_HTTP, "c1")!!.ipList.single()
        assertEquals(listOf("192.0.2.90", 443, 1), listOf(stored.ip, stored.port, stored.failCount))
        dao.insertOrReplaceIpInfo(listOf(ip))
        // Replacing an ip that is already stored keeps one row; results are keyed by the host
        // followed by the carrier, so dao.test plus c1.
        assertEquals(1, dao.queryIpInfoByType(DnsType.TYPE_HTTP)["dao.testc1"]!!.size)

        dao.updateWhiteDomainList(listOf(DomainWhiteEntity("w1.test")))
        dao.addWhiteList(listOf(DomainWhiteEntity("w2.test"), DomainWhiteEntity("w1.test")))
        // addWhiteList adds to the list that updateWhiteDomainList set instead of replacing it, so
        // both hosts are present.
        assertEquals(setOf("w1.test", "w2.test"), dao.getWhiteDomainList().map { it.host }.toSet())

        dao.updateServerHostList("http://dns.test", null, listOf(ServerHostInfo("http://dns.test", "http://s1.test")))
        // Server hosts are read back by the same first argument they were stored with.
        assertEquals(listOf("http://s1.test"), dao.queryServerListByHost("http://dns.test")!!.map { it.host })
    }
}
