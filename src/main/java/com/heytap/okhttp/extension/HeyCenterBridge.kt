package com.heytap.okhttp.extension

import com.heytap.nearx.cloudconfig.api.CenterBridge
import com.heytap.nearx.taphttp.core.HeyCenter

/** The center that a cloud config belongs to. */
class HeyCenterBridge(val center: HeyCenter) : CenterBridge
