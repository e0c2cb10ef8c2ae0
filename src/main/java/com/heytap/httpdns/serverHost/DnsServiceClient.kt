/*
 * Sends a DnsRequest as a GET to each server the strategy lists for the request's host, in order,
 * and passes the last answer to the request's callback. When it stops depends on the request's
 * failure check and its tryAllHosts flag.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.httpdns.env.DnsEnv
import com.heytap.net.hooks.http.HttpFetcher
import com.heytap.net.hooks.http.Request
import com.heytap.trace.StatCallback
import com.heytap.url.UrlBuilder

/**
 * Sends requests to the DNS service, trying the servers of the strategy in order.
 */
class DnsServiceClient(
    private val env: DnsEnv,
    private val logger: Logger,
    private val statCallback: StatCallback?,
    private val strategy: ServerHostStrategy
) {
    fun <T> request(request: DnsRequest<T>): T? {
        var response: ServerHostResponse? = null
        for (server in strategy.serverHosts(request.host)) {
            response = send(server, request)
            // Stops at the first answer the check accepts, or after the first server whatever it
            // answered when tryAllHosts is false; with servers [A, B, preset] and only A failing,
            // B's answer is returned.
            if (!request.failed(response) || !request.tryAllHosts) {
                break
            }
        }
        return request.result(response)
    }

    private fun send(server: String, request: DnsRequest<*>): ServerHostResponse {
        val url = UrlBuilder(server + request.path).addParams(request.params).build()
        val response = HttpFetcher.fetch(Request.builder().setUrl(url).setMethod("GET").build())
        logger.log(TAG, "request $url, answered: ${response != null}")
        // A missing answer still becomes a response object; isSuccess tells only whether an answer
        // arrived.
        return ServerHostResponse(response?.bodyAsString, response != null, if (response == null) "no answer from $url" else null)
    }

    companion object {
        private const val TAG = "DnsServiceClient"
    }
}
