package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.service.ServiceProvider

/** Gives the config code and type of each class given to the builder's setDefaultConfigs. */
interface IConfigInfoProvider : ServiceProvider {
    fun configInfo(target: Class<*>): Pair<String, Int>

    override fun resolve(service: Class<*>): Pair<String, Int> = configInfo(service)
}
