package com.heytap.nearx.cloudconfig.plugin

import java.util.concurrent.CopyOnWriteArraySet

/** The default configs: those checked for updates when their cloud config starts. */
class ConfigRegistry private constructor() {
    /**
     * A concurrent set: registering the same id twice keeps one entry.
     */
    private val configIds = CopyOnWriteArraySet<String>()

    fun register(configId: String) {
        configIds.add(configId)
    }

    fun isRegistered(configId: String) = configId in configIds

    companion object {
        val instance = ConfigRegistry()
    }
}
