package com.heytap.httpdns.serverHost.config

/**
 * Where the DNS service is: the base URL in the system property [HOST_PROPERTY], such as
 * http://127.0.0.1:8080; empty when it is not set, and then every request fails.
 */
object DnsServerHostConfig {

    const val HOST_PROPERTY = "httpdns.server.host"

    /**
     * Read on every call, so a property set later takes effect.
     */
    @JvmStatic
    fun getDefaultHost(): String = System.getProperty(HOST_PROPERTY).orEmpty()
}
