package com.heytap.nearx.cloudconfig.service

import com.heytap.nearx.cloudconfig.annotation.Config

/** Gives the config code and type that a service interface reads. */
interface ServiceProvider {
    fun resolve(service: Class<*>): Pair<String, Int>

    companion object {
        /** Reads the service's [Config] annotation. */
        val DEFAULT: ServiceProvider = object : ServiceProvider {
            override fun resolve(service: Class<*>): Pair<String, Int> {
                // A service without @Config can't be resolved and fails with
                // IllegalArgumentException.
                val config = service.getAnnotation(Config::class.java)
                        ?: throw IllegalArgumentException("${service.name} has no @Config annotation")
                // The type is 1 (database) when the annotation leaves it out.
                return Pair(config.configCode, config.type)
            }
        }
    }
}
