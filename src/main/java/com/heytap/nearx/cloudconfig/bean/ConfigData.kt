package com.heytap.nearx.cloudconfig.bean

/** One version of one config: its id, its version and its type (1 database, 2 files, 3 plugin). */
data class ConfigData(val configId: String, val configVersion: Int, val type: Int) {
    /**
     * Log text, e.g. "abc(type 1, v3)" for id abc, type 1 and version 3.
     */
    val configInfo: String
        get() = "$configId(type $type, v$configVersion)"
}
