package com.heytap.httpdns.serverHost

/**
 * A GET request to the DNS service at path, with its query parameters, the check that tells a
 * failed answer, and the callback that turns the answer into the result.
 *
 * @param host the preset host of the service, which the server host strategy may replace.
 * @param tryAllHosts whether a failed answer is asked again of the strategy's next server.
 */
class DnsRequest<T>(val host: String, val tryAllHosts: Boolean, val path: String = "/dns") {

    val params = mutableMapOf<String, String>()

    /**
     * By default, an answer that is missing or not successful counts as failed.
     */
    internal var failed: (ServerHostResponse?) -> Boolean = { it?.isSuccess != true }

    /**
     * Without setCallback, the result is null whatever the answer.
     */
    internal var result: (ServerHostResponse?) -> T? = { null }

    fun setErrorHandler(handler: (ServerHostResponse?) -> Boolean) {
        failed = handler
    }

    fun setCallback(callback: (ServerHostResponse?) -> T?): DnsRequest<T> {
        result = callback
        return this
    }

    /**
     * A second value for the same key replaces the first.
     */
    fun addParam(key: String, value: String) {
        params[key] = value
    }
}
