/*
 * Maps service classes to providers and memoizes each resolved Pair, using ServiceProvider.DEFAULT
 * for classes with no registration.
 */
package com.heytap.nearx.cloudconfig.service

import java.util.concurrent.ConcurrentHashMap

class ServiceRegistry : ServiceProvider {
    private val providers = linkedMapOf<Class<*>, ServiceProvider>()
    private val serviceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    override fun resolve(service: Class<*>): Pair<String, Int> {
        // Once a class's result is cached, it is returned without consulting providers, so a later
        // registration has no effect on it.
        return if (serviceCache.containsKey(service)) {
            serviceCache[service]!!
        } else {
            val componentProvider = providers[service]
            val resolve = (componentProvider ?: ServiceProvider.DEFAULT).resolve(service)
            serviceCache[service] = resolve
            resolve
        }
    }

    fun register(provider: ServiceProvider?, vararg clazz: Class<*>) {
        // The first registration wins because classes already mapped are skipped. A null provider
        // maps to DEFAULT.
        clazz.filter { it !in providers }.forEach {
            providers[it] = provider ?: ServiceProvider.DEFAULT
        }
    }


}
