package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.service.DirConfig
import java.io.File

/**
 * The configs that one product keeps on the device: database configs in the app's database
 * directory, the others under its files directory, and an index of the downloaded versions.
 */
internal class ConfigRepository(val ctrl: CloudConfigCtrl) : DirConfig {
    private val prefix = "nearx_cloud_${ctrl.productId}"
    private val index = ctrl.context.getSharedPreferences(prefix, Context.MODE_PRIVATE)

    /** The version of the product's configs that the last update check saw. */
    var productVersion: Int
        get() = index.getInt(PRODUCT_VERSION, 0)
        set(value) = index.edit().putInt(PRODUCT_VERSION, value).apply()

    fun retryInterval(): Long = RETRY_INTERVAL

    override fun filePath(configId: String, version: Int, type: Int): String {
        // Example: product p, configId "a", type 2, version 7 gives nearx_cloud_p_a_2_7.
        val name = "${prefix}_${configId}_${type}_$version"
        // Type 1 files go in the app's database directory. Every other type goes in a per-product
        // folder under filesDir.
        return if (type == 1) ctrl.context.getDatabasePath(name).path else File(File(ctrl.context.filesDir, prefix), name).path
    }

    fun save(config: ConfigData) {
        // One index entry per config, as "type:version". A later save for the same id replaces it.
        index.edit().putString(config.configId, "${config.type}:${config.configVersion}").apply()
    }

    /**
     * The product version entry is skipped because it holds an Int rather than "type:version".
     * Entries whose file no longer exists are left out.
     */
    fun loadConfigs(): List<ConfigData> = index.all.filterKeys { it != PRODUCT_VERSION }.map { (id, value) ->
        val (type, version) = value.toString().split(":").map { it.toInt() }
        ConfigData(id, version, type)
    }.filter { File(filePath(it.configId, it.configVersion, it.type)).exists() }

    fun countOf(configId: String): Int = if (index.contains(configId)) 1 else 0

    private companion object {
        const val PRODUCT_VERSION = "@product_version"
        const val RETRY_INTERVAL = 30_000L
    }
}
