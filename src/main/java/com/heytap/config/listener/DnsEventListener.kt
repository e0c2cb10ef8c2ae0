package com.heytap.config.listener

/**
 * What the HTTP client tells HTTP DNS about its hosts and connections, and asks of it.
 */
interface DnsEventListener {

    /**
     * Told when a host's entries should be forgotten.
     */
    fun onHostRemoved(host: String)

    /** @param port null for every port of the ip */
    fun markIpResult(host: String, port: Int?, connIp: String, success: Boolean, errorMsg: String)

    /**
     * Reports one connection attempt to an allnet ip.
     */
    fun reportAllnetResult(url: String, ip: String, type: Int, success: Boolean, retry: Boolean, error: String)

    /** @return 0 for a plain host, 1 for a white-listed one, else the allnet type */
    fun getHostType(host: String): Int
}
