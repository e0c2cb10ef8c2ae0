package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.DnsEnv

/**
 * Which servers of the DNS service to ask: those stored for the preset host, then the preset host.
 */
class ServerHostStrategy private constructor(private val serverHostManager: ServerHostManager) {

    /**
     * The preset host is always last, so the list is never empty.
     */
    fun serverHosts(presetHost: String): List<String> = serverHostManager.serverHosts(presetHost) + presetHost

    companion object {
        fun create(env: DnsEnv, serverHostManager: ServerHostManager): ServerHostStrategy =
            ServerHostStrategy(serverHostManager)
    }
}
