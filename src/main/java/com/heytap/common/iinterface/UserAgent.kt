/*
 * Sets the user agent string a HeyCenter keeps, as an extension for callers.
 */
package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter.setUserAgent(userAgent: String) {
    this.userAgent = userAgent
}
