/*
 * Gives the update pipeline its logger, HTTP client, environment flag and reporting hooks.
 * StatusListener.Factory uses log and reportError for each failing config.
 */
package com.heytap.nearx.cloudconfig.service

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.net.ICloudHttpClient

/** What the update pipeline needs from its cloud config. */
interface CloudConfigContext {
    val logger: Logger

    fun ioExecutor(): ICloudHttpClient

    fun isTestEnv(): Boolean

    fun log(msg: String, t: Throwable)

    fun report(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun reportError(type: Int, configId: String, failCode: Int)
}
