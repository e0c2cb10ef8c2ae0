package com.heytap.httpdns

/**
 * The caller of an asynchronous allnet lookup.
 */
interface LookupCallback {
    fun getHostName(): String?
}
