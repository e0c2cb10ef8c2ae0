package com.heytap.nearx.cloudconfig.service

/** Where one version of a config is kept on the device. */
interface DirConfig {
    /**
     * The copy tasks write a config of type 1 or 2 at this path.
     */
    fun filePath(configId: String, version: Int, type: Int): String
}
