/*
 * Wraps a no-argument Kotlin lambda as a Runnable that calls it when run.
 */
package com.heytap.httpdns.dnsunion

class InvokeRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback.invoke()
    }
}
