/*
 * Turns a server host response into a domain unit entity plus its parsed IP list, or into null
 * when there is no usable body. A null or unsuccessful response is reported through
 * DnsUnionLogic.reportDnsFail, but any body it carries is still processed. The first body line
 * goes to buildDomainUnit. Each following line goes to parseIpInfoOf, which may drop it by
 * returning null.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.common.util.StringUtil
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitCache
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostResponse
import okhttp3.httpdns.IpInfo

class ResponseHandler(
    private val dnsUnionLogic: DnsUnionLogic,
    private val domain: String,
    private val addressInfo: AddressInfo,
    private val type: String,
    private val raw: String
) :
    (ServerHostResponse?) -> Pair<DomainUnitEntity, List<IpInfo>>? {
    override fun invoke(response: ServerHostResponse?): Pair<DomainUnitEntity, List<IpInfo>>? {
        // Reporting does not return early, so a failed response that still has a body yields a
        // result.
        if (response == null) {
            dnsUnionLogic.reportDnsFail(domain, addressInfo.host, "ServerHostResponse is null")
        } else if (!response.isSuccess) {
            dnsUnionLogic.reportDnsFail(
                domain,
                addressInfo.host,
                "ServerHostResponse is null,error is ${response.message}"
            )
        }
        val it = response?.body
        if (it == null) {
            HttpDnsLogger.warn(dnsUnionLogic.obtainLogger(), "DnsUnionLogic", "response is empty")
            return null
        }
        val lines = it.lines()
        // lines() keeps empty entries, so a body such as "\n \n" counts as empty here and returns
        // null.
        if (lines.filter { it.isNotBlank() }.isEmpty()) {
            dnsUnionLogic.obtainLogger().log("DnsUnionLogic", "body is empty")
            HttpDnsLogger.warn(dnsUnionLogic.obtainLogger(), "DnsUnionLogic", "response is empty")
            return null
        }
        // the first line describes the domain unit, the following lines are the addresses
        val entity = dnsUnionLogic.buildDomainUnit(addressInfo.host, lines[0])
        val unitSet = entity.dnUnitSet
        // A blank unit set is only reported; the entity and its IPs are still returned.
        if (unitSet == null || unitSet.isBlank()) {
            dnsUnionLogic.reportDnsFail(
                domain,
                addressInfo.host,
                "ret success but unit blank, body is $it"
            )
        }
        // At least one non-blank line exists at this point, so subList(1, size) is valid and gives
        // an empty list for a one-line body.
        val ipSet = lines.subList(1, lines.size)
        val ret = mutableListOf<IpInfo>()
        // ret data
        for (ip in ipSet) {
            dnsUnionLogic.parseIpInfoOf(type, StringUtil.convert(raw), ip, entity.dnUnitSet)
                ?.let { ipInfo ->
                    ret.add(ipInfo)
                }
        }
        val finalRet = mutableListOf<IpInfo>()
        ret.forEach {
            // With enableDnUnitSet off, every IpInfo gets the default unit set, while the returned
            // entity keeps the set parsed from the first line.
            if (!dnsUnionLogic.getDnsConfig().enableDnUnitSet) {
                it.dnUnitSet = DomainUnitCache.defaultDnUnitSet()
            }
            finalRet.add(it)
        }
        return Pair(entity, finalRet)
    }
}
