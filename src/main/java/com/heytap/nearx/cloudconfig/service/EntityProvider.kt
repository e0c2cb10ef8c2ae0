/*
 * Declares the entity provider contract and a default factory that chooses a provider by a
 * config's type. log and updateDatabase are no-op defaults that implementations may override.
 */
package com.heytap.nearx.cloudconfig.service

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.observable.ArrayEntityProvider
import com.heytap.nearx.cloudconfig.observable.CollectionEntityProvider
import com.heytap.nearx.cloudconfig.observable.CoreEntityStore

/**
 * 抽象实体定义
 */
interface EntityProvider<in T> {

    companion object {

        val DEFAULT: Factory<Any> = object : Factory<Any> {
            override fun create(context: Context, configTrace: ConfigInfo): EntityProvider<*> {
                // Type 1 and every unknown type get a CoreEntityStore, the only provider here that
                // receives the context. Types 2 and 3 get the collection and array providers.
                return when (configTrace.configType) {
                    1 -> CoreEntityStore(context, configTrace)
                    2 -> CollectionEntityProvider<Nothing>(configTrace)
                    3 -> ArrayEntityProvider<Nothing>(configTrace)
                    else -> CoreEntityStore(context, configTrace)
                }
            }
        }

    }

    fun log(tag: String, level: Int, msg: String) {}

    fun updateDatabase(configId: String, version: Int, path: String) {}

    interface Factory<out T> {
        fun create(context: Context, configTrace: ConfigInfo): EntityProvider<*>
    }
}
