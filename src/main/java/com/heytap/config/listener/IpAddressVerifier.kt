package com.heytap.config.listener

/**
 * Tells whether a host is an ip address, where a service of that kind is added to HeyCenter.
 */
interface IpAddressVerifier {
    /**
     * True when host is an ip address, not a name.
     */
    fun verifyAsIpAddress(host: String): Boolean
}
