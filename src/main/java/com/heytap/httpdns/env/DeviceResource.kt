package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.config.listener.ResourceProvider
import com.heytap.config.util.NetworkHelper
import java.util.concurrent.ExecutorService

/**
 * What the HTTP DNS parts share: the context, the logger, the host settings, the device's details
 * and the executor they run background work on.
 */
class DeviceResource(
    val context: Context,
    val logger: Logger,
    val spConfig: SharedPreferences,
    val deviceInfo: ResourceProvider,
    val executor: ExecutorService
) {
    /**
     * prefs and ioExecutor are the same objects as spConfig and executor, under other names.
     */
    val prefs: SharedPreferences
        get() = spConfig

    val ioExecutor: ExecutorService
        get() = executor

    /**
     * Each DeviceResource built sets up NetworkHelper again with its context.
     */
    init {
        NetworkHelper.init(context)
    }
}
