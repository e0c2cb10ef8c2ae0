package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo

/**
 * The ips of a host for one dns type and carrier; the ips are stored in a table of their own.
 */
class AddressInfo(
    var host: String = "",
    var dnsType: Int = 0,
    var carrier: String = ""
) {
    /**
     * Transient fields are left out when this object is serialized, so the ips must be saved
     * apart, in their own table.
     */
    @Transient
    var ipList: MutableList<IpInfo> = mutableListOf()

    /** The ip that the last successful connection used. */
    @Transient
    var latelyIp: IpInfo? = null

    /** Whether some ip is neither expired nor failed recently. */
    fun isAddressAvailable(): Boolean = ipList.any { !it.isExpire && !it.isFailedRecently() }

    override fun toString(): String = "AddressInfo(host=$host, dnsType=$dnsType, carrier=$carrier, ipList=$ipList)"
}
