package com.heytap.okhttp.extension

import android.content.Context
import android.util.Log
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.okhttp.extension.StatConfig

/** Logs cloud config's statistics events when the app's statistics are on. */
class CloudStatisticHandler(private val statConfig: StatConfig) : StatisticHandler {

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Events are dropped while statistics are off. When statistics are on, each event is
        // logged at info level.
        if (statConfig.enable) {
            Log.i("CloudStatisticHandler", "$categoryId/$eventId $map")
        }
    }
}
