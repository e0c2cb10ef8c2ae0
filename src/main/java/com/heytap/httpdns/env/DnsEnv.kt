package com.heytap.httpdns.env

/**
 * The environment of the DNS service and the region whose answers are wanted.
 */
class DnsEnv(val env: ApiEnv, val region: String) {

    /** Allnet lookups run in the release environment. */
    val isEnabled: Boolean
        get() = env == ApiEnv.RELEASE
}

/**
 * Only RELEASE enables allnet lookups; TEST and DEV leave them off.
 */
enum class ApiEnv {
    RELEASE,
    TEST,
    DEV
}
