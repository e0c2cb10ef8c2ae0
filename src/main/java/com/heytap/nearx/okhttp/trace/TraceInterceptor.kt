/*
 * Wraps each call in a timer and reports its URL, status and elapsed milliseconds to an optional
 * tracer.
 */
package com.heytap.nearx.okhttp.trace

import com.heytap.common.Logger
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Response
import com.heytap.trace.Tracer
import java.io.IOException

/** Times each call and hands its outcome to the tracer; code -1 for a call that failed. */
class TraceInterceptor(private val logger: Logger, private val tracer: Tracer?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        try {
            val response = chain.proceed(request)
            // A null tracer skips tracing, but the response is still returned.
            tracer?.trace(request.url.toString(), response.code, System.currentTimeMillis() - start)
            return response
        } catch (e: IOException) {
            logger.debug("TraceInterceptor", "${request.url} failed: $e")
            tracer?.trace(request.url.toString(), -1, System.currentTimeMillis() - start)
            throw e
        }
    }
}
