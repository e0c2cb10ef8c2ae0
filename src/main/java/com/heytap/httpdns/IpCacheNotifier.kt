/*
 * Passes IP-cache change events on to the registered listeners, held through weak references, so
 * registering does not keep a listener alive. Cleared references are skipped, not removed, and the
 * copy-on-write list lets adds run during dispatch.
 */
package com.heytap.httpdns

import com.heytap.config.listener.ChangeListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object IpCacheNotifier : ChangeListener {
    private val listeners = CopyOnWriteArrayList<WeakReference<ChangeListener>>()

    @JvmStatic
    fun addListener(listener: ChangeListener) {
        listeners.add(WeakReference(listener))
    }

    override fun notifyChanged(host: String, ips: List<String>) {
        listeners.forEach {
            it.get()?.notifyChanged(host, ips)
        }
    }

    override fun notifyAllChanged(hosts: List<String>) {
        listeners.forEach {
            it.get()?.notifyAllChanged(hosts)
        }
    }
}
