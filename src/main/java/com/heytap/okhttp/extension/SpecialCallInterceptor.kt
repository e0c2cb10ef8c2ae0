/*
 * Intercepts each call to rewrite request headers from HeyCenter's request header interceptors,
 * forward the call, and hand the response to HeyCenter's response header interceptors. Header
 * rewriting runs only when RequestExtras enables it for the request. The logger is resolved lazily
 * through LazyLoggerInitializer, so it is looked up on the first log call rather than at
 * construction. Failures of the downstream call are logged and rethrown unchanged.
 */
package com.heytap.okhttp.extension

import com.heytap.common.Logger
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.RequestExtras
import com.heytap.nearx.taphttp.core.HeyCenter

class SpecialCallInterceptor(val heyCenter: HeyCenter?) : Interceptor {

    private val logger: Logger?
            by lazy(LazyLoggerInitializer(this))

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val oldResponse: Response
        val newRequest: Request = if (RequestExtras.isHeaderInterceptEnabled(oldRequest)) {
            heyCenter?.getReqHeaderInterceptors()?.let {
                val builder = oldRequest.newBuilder()
                // Each interceptor receives the original URL; an empty value removes the header
                // and any other value replaces it, so a later interceptor's rule for the same key
                // wins.
                it.forEach { requestHeaderInterceptor ->
                    val rules = requestHeaderInterceptor.handle(oldRequest.url().toString())
                    rules.entries.forEach { entry ->
                        if (entry.value.isEmpty()) {
                            builder.removeHeader(entry.key)
                        } else {
                            builder.header(entry.key, entry.value)
                        }
                    }
                }
                builder.build()
            } ?: oldRequest
        } else {
            oldRequest
        }

        logger?.debug(
            "SpecialCallServerStub",
            "request online : url:${newRequest.url},\n "
        )
        logger?.debug(
            "SpecialCallServerStub",
            "request online:host${newRequest.url.host()} " +
                    "\n headers ${newRequest.headers()}"
        )

        try {
            oldResponse = chain.proceed(newRequest)
            // Response interceptors get the original request, not the header-rewritten one.
            heyCenter?.getRspHeaderInterceptors()?.forEach {
                it.intercept(
                    oldRequest.url().toString(),
                    ResponseHeaderCallback(oldResponse, this, oldRequest)
                )
            }

            logger?.debug(
                "SpecialCallServerStub",
                "response online : code:${oldResponse.code} " +
                        ",url:${oldRequest.url}"
            )
            logger?.debug(
                "SpecialCallServerStub", "response online: host:${oldRequest.url.host()},headers:" +
                        "${oldResponse.headers()}"
            )
        } catch (e: Throwable) {
            // Catching Throwable logs every failure, errors included, before rethrowing so the
            // caller still receives it.
            logger?.info("SpecialCallServerStub", "call server failed", e)
            throw e
        }

        return oldResponse
    }

    companion object
}
