package com.heytap.httpdns.serverHost

/**
 * A server of the DNS service: host is its base URL, such as http://127.0.0.1:8080.
 */
class ServerHostInfo(
    var presetHost: String = "",
    var host: String = "",
    var aug: String? = ""
)
