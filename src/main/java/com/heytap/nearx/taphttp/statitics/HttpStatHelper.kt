package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import com.heytap.nearx.okhttp.extension.StatConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Another name for the tracer's StatCallback type.
 */
typealias StatisticCallback = com.heytap.trace.StatCallback

/**
 * The statistics of a HeyCenter's HTTP work, registered when the app's [StatConfig] turns them on.
 */
class HttpStatHelper(private val heyCenter: HeyCenter, val statConfig: StatConfig, val spConfig: SharedPreferences) {

    /** Records a lookup that the DNS service failed. */
    fun reportDnsFail(host: String, url: String, region: String, adg: String, aug: String, error: String) {
        // The failure is only logged, at warning level, through the center's logger.
        heyCenter.logger.warn("HttpStatHelper", "dns fail host:$host url:$url region:$region adg:$adg aug:$aug error:$error")
    }

    companion object {
        /** This library's code in statistics events. */
        const val APP_CODE = 1
    }
}
