/*
 * Builds the default User-Agent from the library version, the Android release and the device
 * model.
 */
package com.heytap.nearx.tap

import android.os.Build

object Version {
    private const val VERSION = "1.0.0"

    /** The client's default User-Agent. */
    @JvmStatic
    fun userAgent(): String = "TapHttp/$VERSION (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
