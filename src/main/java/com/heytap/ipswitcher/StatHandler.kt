/*
 * Holds what is needed to report statistics events: context, app code, callback, logger and an
 * executor. recordEvent writes the event name and its key/value pairs to the logger when one is
 * present.
 */
package com.heytap.ipswitcher

import android.content.Context
import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler private constructor(
    private val context: Context,
    private val appCode: Int,
    private val callback: StatisticCallback?,
    private val logger: HttpDnsLogger?,
    private val executor: Executor
) {
    /**
     * The public constructor gives each instance its own new single-thread executor.
     */
    constructor(
        context: Context,
        appCode: Int,
        callback: StatisticCallback?,
        logger: HttpDnsLogger?
    ) : this(context, appCode, callback, logger, Executors.newSingleThreadExecutor())

    fun getContext() = context

    private val packageName: String by lazy { context.packageName }
    /**
     * Read lazily on first use; any failure in the package lookup yields 0.
     */
    private val versionCode: Int by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
            0
        }
    }

    fun recordEvent(event: String, vararg keyValue: Pair<String, String>) {
        // Nothing is recorded when no logger was supplied.
        logger?.log(
            "IPv6 StatHandler",
            "event $event,value ${keyValue.toList()}"
        )
    }
}
