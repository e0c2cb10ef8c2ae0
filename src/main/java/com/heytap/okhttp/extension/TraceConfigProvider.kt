/*
 * Always returns the trace config code with version -1, whatever class is asked for.
 * setupCloudConfig registers it only for TraceConfigEntity.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.cloudconfig.api.IConfigInfoProvider
import com.heytap.trace.AppTraceConfig

class TraceConfigProvider(val appTraceConfig: AppTraceConfig) : IConfigInfoProvider {
    override fun configInfo(target: Class<*>): Pair<String, Int> {
        return Pair(appTraceConfig.configCode(), -1)
    }
}
