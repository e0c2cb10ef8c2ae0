/*
 * Drops pooled connections for a host whenever the HttpDns IP cache reports new addresses for it.
 * This keeps later requests from reusing sockets that are tied to the old IPs.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.IIpChangeListener
import com.heytap.httpdns.IpCacheNotifier
import com.heytap.nearx.okhttp3.OkHttpClient

class ConnectionPoolEvictor(private val client: OkHttpClient) : IIpChangeListener {
	/**
	 * Building an instance is enough to subscribe it, and the notifier then holds a reference to
	 * it.
	 */
	init {
		IpCacheNotifier.addListener(this)
	}

	override fun notifyChanged(domain: String, currentIps: List<String>) {
		client.connectionPool().evictByHost(domain)
	}

	override fun notifyAllChanged(domains: List<String>) {
		domains.forEach { client.connectionPool().evictByHost(it) }
	}

}
