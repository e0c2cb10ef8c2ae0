/*
 * Installs, at most once per process, a default uncaught-exception handler. It logs crashes whose
 * stack touches com.heytap classes, then hands every crash to the handler set before it.
 */
package com.heytap.nearx.taphttp.statitics

import android.content.Context
import android.util.Log

/** Logs the uncaught exceptions that the network library threw, then hands them on. */
object TrackException {
    @Volatile
    private var installed = false

    @JvmStatic
    @Synchronized
    fun initExceptionProcess(context: Context, appCode: Int) {
        // The flag is checked and set under the lock, so concurrent calls install only one
        // handler.
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (e.stackTrace.any { it.className.startsWith("com.heytap.") }) {
                Log.e("TrackException", "app $appCode (${context.packageName}): uncaught in ${thread.name}", e)
            }
            previous?.uncaughtException(thread, e)
        }
    }
}
