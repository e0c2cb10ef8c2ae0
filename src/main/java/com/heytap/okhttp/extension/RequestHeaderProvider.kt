/*
 * Adds headers to each request from the cloud product version and the SDK user agent. The URL is
 * not used.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.IRequestHeaderHandle
import com.heytap.common.util.StringUtil
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.tap.Version

class RequestHeaderProvider(val cloudConfig: CloudConfigCtrl) :
        IRequestHeaderHandle {
    override fun handle(url: String): Map<String, String> {
        val pair = cloudConfig.productVersion()
        // The version is converted to Int before formatting, so a pair of "p1" and 12 becomes
        // "p1:12".
        val httpHeaders = mapOf("" to StringUtil.toValidString("${pair.first}:${pair.second.toInt()}"),
                                "" to
                                        Version.userAgent())
        return httpHeaders
    }
}
