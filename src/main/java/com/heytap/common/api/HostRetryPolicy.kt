package com.heytap.common.api

/** The app's retry policy per host, registered on a center as its component. */
interface HostRetryPolicy {
    /** The server asked for the request to the host to be sent again. */
    fun onServerRetry(host: String)

    /** How often a failed connection to the host is tried again, null for no say. */
    fun retryTimes(host: String): Int?
}
