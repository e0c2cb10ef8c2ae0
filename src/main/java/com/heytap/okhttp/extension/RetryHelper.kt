/*
 * Holds static helpers that call and interceptor code use to decide retries, redirects and
 * connection pool eviction. buildRetryRequest turns a 389 or 399 response into a request to replay
 * and clears the call's connection. A 399 replay carries the chosen IP in the TAP-RETRY-IP header.
 * buildRouteSelection later reads that header, when the request tag records response code 399, to
 * point every route at that IP. Counters on the RequestTag limit each kind of replay to one, and
 * the other methods settle per-request TriState settings against client defaults, evict pooled
 * connections or count custom connect retries through RequestExtras.
 */
package com.heytap.okhttp.extension

import com.heytap.common.api.HostRetryPolicy
import com.heytap.common.bean.RequestTag
import com.heytap.common.bean.TriState
import com.heytap.common.util.IndexSelector
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.isValidIp
import com.heytap.common.util.orZero
import com.heytap.common.util.toIpBytes
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectionAllocation
import com.heytap.nearx.tap.RequestExtras
import com.heytap.nearx.tap.RouteFailureException
import com.heytap.nearx.tap.RouteFinder
import com.heytap.nearx.tap.requestTag
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.retry.RetryPlugin
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

class RetryHelper {

    companion object {

        /**
         * Returns the request to send again, or null when the response needs no replay; every
         * status other than 389 and 399 yields null.
         */
        @JvmStatic
        fun buildRetryRequest(
            heyCenter: HeyCenter?,
            realCall: ConnectionAllocation?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val logger = heyCenter?.getLogger()
            val userRequest = userResponse.request()
            val retryPolicy = heyCenter?.getComponent(HostRetryPolicy::class.java)
            return when (userResponse.code()) {
                // 389 reports the host to the retry policy, then replays the same request only
                // while the tag's server retry counter is missing or not positive; setting it to 1
                // makes a second 389 on that request return null.
                389 -> {
                    retryPolicy?.onServerRetry(userRequest.url().host())
                    val tag = userRequest.tag(RequestTag::class.java)
                    val counter = tag?.serverRetryCounter
                    if (counter == null || counter.count.orZero() <= 0) {
                        counter?.count = 1
                        // Clearing the connection makes the replay open a new connection instead
                        // of reusing the one that gave this response.
                        realCall?.clearConnection()
                        logger?.info(
                            "RetryStub",
                            "${userResponse.code()} code clear the connection"
                        )
                        userRequest
                    } else {
                        logger?.debug("RetryStub", "389 retry just only once")
                        null
                    }
                }
                399 -> {
                    val header = userResponse.header("TAP-RETRY-IP")
                    val ip = pickFirstIp(header)
                    val req = userRequest.newBuilder()
                    if (ip.isNullOrEmpty().not()) {
                        route?.socketAddress()?.address?.hostAddress?.let {
                            req.header("Last-Ip", it)
                        }
                        // Not null here because the emptiness check above rejects null.
                        req.header("TAP-RETRY-IP", ip!!)
                    }
                    req.header("MAX-RETRY", "TRUE")
                    realCall?.clearConnection()
                    logger?.info(
                        "RetryStub",
                        "${userResponse.code()} code clear the connection"
                    )
                    req.build()
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Returns a selection whose routes all point at the TAP-RETRY-IP address, or null to keep
         * normal route finding; it acts only when the tag records response code 399.
         */
        @Throws(UnknownHostException::class)
        fun buildRouteSelection(
            request: Request,
            routeSelection: RouteFinder.Selection?,
            route: Route?
        ): RouteFinder.Selection? {
            val tag = request.tag(RequestTag::class.java)
            val connectCode = tag?.responseCode
            if (connectCode != null && connectCode == 399) {
                val retryIp = request.header("TAP-RETRY-IP")
                val counter = request.tag(RequestTag::class.java)?.ipRetryCounter
                // A second 399 on the same request aborts with InterruptedIOException rather than
                // replaying again; the first pass sets the counter to 1.
                return if (counter != null && counter.count > 0) {
                    throw InterruptedIOException("399 cant't retry more than once")
                } else {
                    counter?.count = 1

                    var routes: List<Route>? = null
                    if (retryIp != null) {
                        // Only the first comma-separated entry is used; if it is not a valid IP no
                        // routes are built and null is returned.
                        val ip = retryIp.split(",".toRegex()).firstOrNull()
                        if (ip != null && ip.isValidIp()) {
                            routes = routeSelection?.all?.map { routeIt ->
                                rewriteRouteWithIp(routeIt, ip)
                            }
                            // Without a prior selection only the current route is rewritten; with
                            // neither, routes stays null.
                            if (routes == null && route != null) {
                                routes = listOf(rewriteRouteWithIp(route, ip))
                            }
                        }
                    }
                    // An empty rewritten list also yields null.
                    if (routes?.isEmpty() == false) {
                        RouteFinder.Selection(routes)
                    } else null
                }
            }
            return null
        }

        /**
         * Rewrites the socket address of a direct route to the given ip.
         */
        private fun rewriteRouteWithIp(route: Route, ip: String): Route {
            val address = route.address()
            val host = address.url().host()
            val proxy = route.proxy()
            val socketAddress = route.socketAddress()
            var result = route
            // Only direct routes are rewritten; proxied routes come back unchanged because their
            // socket address belongs to the proxy, and the original port is kept either way.
            if (proxy.type() == Proxy.Type.DIRECT) {
                // For IPv4 the URL host is attached as the address's host name, so no lookup is
                // done; IPv6 literals are parsed by getByName.
                val inetAddress = if (ip.isIpv4()) {
                    InetAddress.getByAddress(
                        host,
                        ip.toIpBytes()
                    )
                } else if (ip.isIpv6()) {
                    InetAddress.getByName(ip)
                } else {
                    null
                }
                val inetSocketAddress = InetSocketAddress(inetAddress, socketAddress.port)
                result = Route(address, proxy, inetSocketAddress)
            }
            return result
        }

        /**
         * Picks one valid address from a list split with ","
         */
        private fun pickFirstIp(ipString: String?): String? {
            if (ipString.isNullOrEmpty()) {
                return null
            } else {
                val ips = ipString.split(",")
                // Entries go to isValidIp as split, without trimming; trim only guards against
                // blank entries.
                val filter = ips.filter {
                    val isIp = it.isValidIp()
                    isIp && it.trim().isNotEmpty()
                }
                val resultList = filter.toList()
                return if (resultList.isNullOrEmpty()) {
                    null
                } else {
                    // Despite the name, the entry returned is the one at the index
                    // IndexSelector.select gives for the number of valid entries.
                    resultList[IndexSelector.select(resultList.size)]
                }
            }
        }

        @JvmStatic
        fun evictPoolOnServerError(
            response: Response?,
            okHttpClient: OkHttpClient,
            address: Address?
        ) {
            // Any status of 500 or above evicts pooled connections for the address so later calls
            // do not reuse them; a null response or address does nothing.
            if (response != null && response.code >= 500) {
                address?.let {
                    okHttpClient.connectionPool().evict(it)
                }
            }
        }

        @JvmStatic
        fun evictPoolOnFailure(
            exception: Exception,
            okHttpClient: OkHttpClient,
            realCall: ConnectionAllocation
        ) {
            // A RouteFailureException or any IOException evicts the call's address from the pool;
            // other exceptions leave the pool as it is.
            if (exception is RouteFailureException || exception is IOException) {
                realCall.address?.let {
                    okHttpClient.connectionPool().evict(it)
                }
            }
        }

        @JvmStatic
        fun shouldFollowRedirect(request: Request, client: OkHttpClient): Boolean {
            // 优先判断单个请求是否设置了重定向策略
            val tag = request.tag(RequestTag::class.java)
            // TRUE or FALSE on the request tag overrides the client; NONE or no tag falls back to
            // the client's followRedirects setting.
            return if (tag != null && tag.followRedirects != TriState.NONE) {
                tag.followRedirects == TriState.TRUE
            } else {
                client.followRedirects()
            }
        }

        @JvmStatic
        fun retryOnConnectFailure(
            heyCenter: HeyCenter?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            // Only failures whose message mentions "connect", or unknown hosts, count here; all
            // others return false.
            if (exception.message?.contains("connect") == true || exception is UnknownHostException) {
                // Custom retry policy 自定义重试策略
                val logger = heyCenter?.getLogger()
                val originRequest = chain.request()
                val enterRetryCount = RequestExtras.retryCount(originRequest)
                val hostPolicy = heyCenter?.getComponent(HostRetryPolicy::class.java)
                val hostRetryTimes = hostPolicy?.retryTimes(originRequest.url.host())
                val retryPlugin = heyCenter?.getComponent(RetryPlugin::class.java)
                val pluginRetryTimes = retryPlugin?.retryTimes(originRequest.url.host())
                // The limit is the larger of the host policy and plugin counts when both exist,
                // otherwise whichever exists, else 0; for example host 2, plugin 3 and recorded
                // count 1 give limit 3, the count becomes 2 and true is returned, while at count 3
                // false is returned.
                val retryTime =
                    if (hostRetryTimes != null && pluginRetryTimes != null) Math.max(
                        hostRetryTimes,
                        pluginRetryTimes
                    ) else hostRetryTimes
                        ?: pluginRetryTimes ?: 0
                if (enterRetryCount < retryTime) {
                    val newRetryCount = enterRetryCount + 1
                    // The count is stored on the request so the next failure of the same request
                    // sees it.
                    RequestExtras.setRetryCount(originRequest, newRetryCount)
                    logger?.info(
                        "RetryStub Custom",
                        "enterRetry start ,number $newRetryCount of retry times , url is ${originRequest.url}"
                    )
                    RequestExtras.onRetry(originRequest)
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun shouldFollowRedirectByTag(request: Request, client: OkHttpClient): Boolean {
            val tag = request.tag(RequestTag::class.java)
            // The tag's followSslRedirects decides when set; otherwise the client's
            // followRedirects value is returned.
            return if (tag != null && tag.followSslRedirects != TriState.NONE) {
                tag.followSslRedirects == TriState.TRUE
            } else {
                client.followRedirects()
            }
        }

        @JvmStatic
        fun shouldRetryOnConnectionFailure(
            request: Request,
            client: OkHttpClient
        ): Boolean {
            val tag = request.requestTag()
            // A missing tag counts as NONE, leaving the choice to the client's
            // retryOnConnectionFailure.
            val connectionFailure = tag?.retryOnConnectionFailure ?: TriState.NONE

            return if (connectionFailure != TriState.NONE) {
                connectionFailure == TriState.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }
    }
}
