package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger

/** Where one app id keeps the library's state: its preferences, and the suffix of its database. */
class StorageConfig(private val context: Context, val logger: Logger, private val appId: String) {

    /**
     * E.g. package a.b and app id 7 give "a.b_heytap_net_7".
     */
    fun spName(): String = "${context.packageName}_heytap_net_$appId"

    /**
     * Each app id gets its own database file.
     */
    fun dbName(): String = appId
}
