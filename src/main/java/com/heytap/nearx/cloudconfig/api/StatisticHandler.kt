package com.heytap.nearx.cloudconfig.api

import android.content.Context

/** Receives cloud config's statistics events. */
interface StatisticHandler {
    /**
     * Records one event with its category, its id and its string attributes.
     */
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
