/*
 * Holds per-request settings: port, retry and timing values, target IP, headers, queries, options,
 * cache and retry flags, and tri-state modes. copyFrom merges only the query, header and option
 * maps, plus option extras, from another instance. It leaves scalar fields untouched and ignores a
 * null source. Equality and hashCode use targetIp alone.
 */
package com.heytap.config.model

/**
 * [RequestAttachInfo] class contains all individual request attach info when executing a request.
 *
 * Attach info is used for temp request to set.
 *
 */
class RequestAttachInfo private constructor(targetIp: String) {
    var port = 0
    var retries = 0
        private set
    var timeout = 0
        private set
    var interval = 0
        private set
    var targetIp = targetIp
    val headers: Headers = Headers()
    val queries: Queries = Queries()
    val options: Options = Options()
    var cacheEnabled = true
    var retryEnabled = true
    var dnsMode = Tristate.NONE
    var proxyMode = Tristate.NONE
    var fallbackMode = Tristate.NONE

    constructor() : this("")

    fun copyFrom(info: RequestAttachInfo?) {
        if (info == null) {
            return
        }
        queries.putAll(info.queries.getAll())
        headers.putAll(info.headers.getAll())
        options.putAll(info.options.getAll())
        options.putAllExtras(info.options.getExtras())
    }

    /**
     * Two instances with the same targetIp but different headers, options or modes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestAttachInfo) return false

        if (targetIp != other.targetIp) return false

        return true
    }

    override fun hashCode(): Int {
        return targetIp.hashCode()
    }

    override fun toString(): String {
        return "RequestAttachInfo(targetIp=$targetIp)"
    }


}
