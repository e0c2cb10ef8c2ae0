/*
 * Gives the update logic a StatusListener for each UpdateConfigItem it handles, plus hooks to
 * report statistics events and log errors.
 */
package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.task.StatusListener

/** What the update logic asks of its data source. */
internal interface ConfigCallback {
    fun buildUpdateRequest(configItem: UpdateConfigItem): StatusListener

    fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun logError(msg: String, throwable: Throwable)
}
