package com.heytap.retry

import java.util.concurrent.ConcurrentHashMap

object RetryModuleFactory {
    /**
     * One module per product id. Concurrent callers for the same id get the same stored module.
     */
    private val modules = ConcurrentHashMap<String, RetryModule>()

    /** The one retry module of the product. */
    @JvmStatic
    fun create(productId: String): RetryModule = modules.getOrPut(productId) { RetryModule() }
}
