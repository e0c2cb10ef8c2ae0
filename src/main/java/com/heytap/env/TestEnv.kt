package com.heytap.env

/**
 * The test environment of the network library's services. Its cloud-config service is found
 * through the system property `heytap.cloudconfig.url`; its packages are signed with the project's
 * own test key, whose public half (X.509, hex) is here.
 */
object TestEnv {
    private const val CLOUD_CONFIG_URL = "heytap.cloudconfig.url"

    /**
     * Empty when the property is not set.
     */
    @JvmStatic
    fun cloudConfigUrl(): String = System.getProperty(CLOUD_CONFIG_URL, "")

    /**
     * Returned as hex text, not bytes.
     */
    @JvmStatic
    fun cloudConfigSignatureKey(): String =
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000436e0529d12caf3fe62d0a579e68a9c5a2d7bdfdca37d3f55edefda9ab6b4a5cb1e85e83318d4a2ad94b7ab9062ff004fa2942394842576d177671f68a0eb2165"
}
