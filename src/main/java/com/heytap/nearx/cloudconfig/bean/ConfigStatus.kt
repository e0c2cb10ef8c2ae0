package com.heytap.nearx.cloudconfig.bean

/** The status codes a config goes through; negative codes are failures. */
object ConfigStatus {
    const val INIT = 0
    /** A stored or shipped config is loaded. */
    const val LOCAL = 1
    const val UNZIP = 2
    const val VERIFIED = 3
    /** A downloaded config is ready at its path. */
    const val READY = 4
    const val FAIL_DOWNLOAD = -1
    const val FAIL_SIGNATURE = -2
    const val FAIL_TASK = -3
    const val FAIL_REQUEST = -4
    const val FAIL_NOT_FOUND = -5
    const val FAIL_MD5 = -6

    /**
     * Only READY counts as success; LOCAL is tested by isExist.
     */
    fun isSuccess(status: Int) = status == READY

    fun isExist(status: Int) = status == LOCAL

    /**
     * Every FAIL_ code is negative, so any status below zero is a failure.
     */
    fun isFailed(status: Int) = status < 0
}

/** Whether a config in this status has a database that may be read. */
fun isDbStatus(status: Int) = status == ConfigStatus.LOCAL || status == ConfigStatus.READY
