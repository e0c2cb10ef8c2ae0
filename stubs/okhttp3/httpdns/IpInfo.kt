/*
 * Stand-in for okhttp3.httpdns.IpInfo of the HTTP client fork that the network library is built
 * on: one resolved address of a host, with its expiry and failure marks, stored by HttpDnsDao.
 */
package okhttp3.httpdns

import com.heytap.baselib.database.annotation.DbField
import java.net.InetAddress

class IpInfo(
    var host: String = "",
    var dnsType: Int = 0,
    /** seconds */
    var ttl: Long = 0L,
    var carrier: String = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    @field:DbField("dn_unit_set") var dnUnitSet: String? = "",
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = null,
    /** time in ms after which the address is stale */
    var expire: Long = System.currentTimeMillis() + ttl * 1000,
    @Transient var inetAddress: InetAddress? = null
) {
    val isExpire: Boolean
        get() = System.currentTimeMillis() >= expire

    fun isFailedRecently(windowMs: Long = FAIL_WINDOW_MS): Boolean =
        failCount > 0 && System.currentTimeMillis() - failTime < windowMs

    /** Clears the failure marks; true when there were any. */
    fun markSuccess(): Boolean {
        val changed = failCount != 0 || failTime != 0L || failMsg != null
        failCount = 0
        failTime = 0L
        failMsg = null
        return changed
    }

    fun markFailed(count: Int, netType: String, msg: String) {
        failCount += count
        failTime = System.currentTimeMillis()
        failMsg = "$netType:$msg"
    }

    override fun toString(): String =
        "IpInfo(host=$host, dnsType=$dnsType, ip=$ip, port=$port, ttl=$ttl, weight=$weight, " +
                "carrier=$carrier, dnUnitSet=$dnUnitSet, failCount=$failCount, expire=$expire)"

    companion object {
        /** addresses that failed within the last 30 minutes are not used */
        private const val FAIL_WINDOW_MS = 30 * 60 * 1000L
    }
}
