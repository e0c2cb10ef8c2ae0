package com.heytap.nearx.taphttp.statitics

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The statistics of a HeyCenter's HTTP work.
 */
class HttpStatHelper(private val heyCenter: HeyCenter) {

    /** Records a lookup that the DNS service failed. */
    fun reportDnsFail(host: String, url: String, region: String, adg: String, aug: String, error: String) {
        heyCenter.logger.warn("HttpStatHelper", "dns fail host:$host url:$url region:$region adg:$adg aug:$aug error:$error")
    }
}
