package com.heytap.trace

/**
 * Receives the statistics of the requests that a tracer follows.
 */
interface StatCallback
