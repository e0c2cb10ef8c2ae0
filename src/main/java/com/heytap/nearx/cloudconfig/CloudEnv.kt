package com.heytap.nearx.cloudconfig

import com.heytap.env.TestEnv

/**
 * The environment of the cloud-config service. The test service's address comes from [TestEnv];
 * the release service's address is not part of this library, so a release cloud config keeps the
 * configs it ships and stores.
 */
enum class CloudEnv {
    TEST, RELEASE;

    /**
     * Only TEST has an update address; RELEASE gets an empty one.
     */
    fun checkUpdateUrl(): String = if (this == TEST) TestEnv.cloudConfigUrl() else ""
}
