package com.heytap.httpdns

import java.util.concurrent.ConcurrentHashMap

/**
 * The in-memory side of a cache: lists of entries by key.
 */
class CacheHolder<T> {

    private val cache = Cache<T>()

    fun getCache(): Cache<T> = cache

    class Cache<T> {
        /**
         * ConcurrentHashMap takes no null keys or values.
         */
        private val map = ConcurrentHashMap<String, List<T>>()

        /** The entries under key, empty when there are none. */
        fun get(key: String): List<T> = map[key] ?: emptyList()

        fun put(key: String, value: List<T>) {
            // The whole list for key is replaced, and the given list is held, not copied.
            map[key] = value
        }

        fun remove(key: String) {
            map.remove(key)
        }
    }
}
