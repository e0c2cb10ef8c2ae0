/*
 * Gives cloud config the code from the app's IPv6Config for any requested class, with -1 as the
 * second value.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.cloudconfig.api.IConfigInfoProvider
import com.heytap.nearx.okhttp.extension.api.IPv6Config

class Ipv6ConfigProvider(val iPv6Config: IPv6Config) : IConfigInfoProvider {
    override fun configInfo(target: Class<*>): Pair<String, Int> {
        return Pair(iPv6Config.ipv6ConfigCode, -1)
    }
}
