package com.heytap.nearx.tap

import com.heytap.common.bean.RequestTag
import com.heytap.nearx.okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

/** What the client keeps on each request: the connection-failure retries made so far. */
object RequestExtras {
    /**
     * Weak keys let a request's count go once the request is unreachable. The synchronized wrapper
     * allows calls from several threads.
     */
    private val retries = Collections.synchronizedMap(WeakHashMap<Request, Int>())

    /**
     * 0 for a request whose count was never set.
     */
    @JvmStatic
    fun retryCount(request: Request): Int = retries[request] ?: 0

    @JvmStatic
    fun setRetryCount(request: Request, count: Int) {
        retries[request] = count
    }

    /** A retry of the request starts; the client sends it again as it is, so nothing changes here. */
    @JvmStatic
    fun onRetry(request: Request) {
    }

    /** Every request of this client takes the centers' header rules. */
    @JvmStatic
    fun isHeaderInterceptEnabled(request: Request): Boolean = true
}

fun Request.requestTag(): RequestTag? = tag(RequestTag::class.java)
