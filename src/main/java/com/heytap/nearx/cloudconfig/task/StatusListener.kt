/*
 * Connects the tasks that put a package in place to UpdateScheduler. Every status goes to
 * onStatus, which saves and loads a READY version, fails negative codes and passes other codes to
 * observers. Negative codes and task exceptions are also reported through
 * CloudConfigContext.reportError.
 */
package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.observable.UpdateScheduler
import com.heytap.nearx.cloudconfig.service.CloudConfigContext

/** Hears the statuses of one config version while its package is put in place. */
interface StatusListener {
    fun notifyStatus(code: Int)

    fun notifyStatus(code: Int, path: String)

    fun onError(e: Throwable)

    object Factory {
        /** A listener that moves the config's trace through each status, and reports failures. */
        internal fun create(sdkVersion: Int, configCode: String, type: Int, version: Int,
                            customParams: Map<String, String>, extra: Map<String, String>?,
                            ctx: CloudConfigContext, scheduler: UpdateScheduler,
                            log: (String) -> Unit): StatusListener = object : StatusListener {
            // Sends an empty path. onStatus loads the path only on READY, so READY must use the
            // two-argument form.
            override fun notifyStatus(code: Int) = notifyStatus(code, "")

            override fun notifyStatus(code: Int, path: String) {
                log("config $configCode v$version (type $type, sdk $sdkVersion): status $code $path")
                scheduler.onStatus(configCode, type, version, code, path)
                if (ConfigStatus.isFailed(code)) {
                    ctx.reportError(type, configCode, code)
                }
            }

            override fun onError(e: Throwable) {
                ctx.log("config $configCode v$version failed", e)
                // A task exception becomes FAIL_TASK and goes straight to fail rather than through
                // onStatus.
                scheduler.fail(type, configCode, ConfigStatus.FAIL_TASK, e)
                ctx.reportError(type, configCode, ConfigStatus.FAIL_TASK)
            }
        }
    }
}
