/*
 * Reads a product version announced in a response header. When the product id matches, it tells
 * the cloud config controller so that the config can refresh.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.IResponseHeaderInterceptor
import com.heytap.common.util.StringUtil
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHeaderHandler(val cloudConfig: CloudConfigCtrl,
																		 val center: HeyCenter,
																		 val cloudProductId: String) : IResponseHeaderInterceptor {
	private val XTX_SP = ""

	override fun intercept(url: String, headerGet: (String) -> String?) {
		val headerValues = headerGet(XTX_SP)
		if (headerValues != null) {
			// A value such as "p1: 7" splits into "p1" and " 7", which gives productId "p1" and
			// version 7. Any parts after the second are ignored. Only the version is trimmed, so a
			// product id with spaces never matches.
			val split = headerValues.split(":")
			if (split.size >= 2) {
				val productId = split[0]
				val version = StringUtil.toIntSafe(split[1].trim())
				if (productId == cloudProductId) {
					cloudConfig.notifyProductUpdated(version)
				}
			}
		}
	}
}
