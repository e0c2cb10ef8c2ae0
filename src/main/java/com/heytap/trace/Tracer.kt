package com.heytap.trace

/** Receives the calls that TraceInterceptor timed. */
interface Tracer : StatCallback {
    /**
     * costMs is the call's duration in milliseconds, and code is what the call answered.
     */
    fun trace(url: String, code: Int, costMs: Long)
}
