/*
 * Supplies the default config code for the IPv6 entity and the trace entity when both features are
 * enabled. setupCloudConfig registers it for exactly those two classes. The version is always -1,
 * and any other class gets an empty code.
 */
package com.heytap.okhttp.extension

import com.heytap.ipswitcher.config.Ipv6ConfigEntity
import com.heytap.nearx.cloudconfig.api.IConfigInfoProvider
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.trace.TraceConfigEntity
import com.heytap.trace.AppTraceConfig

class Ipv6ServiceConfigProvider(val iPv6Config: IPv6Config,
                                         val appTraceConfig: AppTraceConfig) : IConfigInfoProvider {
    override fun configInfo(target: Class<*>): Pair<String, Int> {
        if (target == Ipv6ConfigEntity::class.java) {
            return Pair(iPv6Config.ipv6ConfigCode, -1)
        } else if (target == TraceConfigEntity::class.java) {
            return Pair(appTraceConfig.configCode(), -1)
        }
        return Pair("", -1)
    }
}
