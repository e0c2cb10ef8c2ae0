package com.heytap.httpdns

/**
 * How one connection to an allnet ip went.
 */
class ResultRecord {
    var retry: Boolean = false
    var success: Boolean = false
    var error: String = ""
}
