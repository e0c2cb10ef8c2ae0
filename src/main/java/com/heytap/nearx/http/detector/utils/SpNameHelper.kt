package com.heytap.nearx.http.detector.utils

import android.content.Context

/**
 * Named per package and product, so products in one app keep separate preferences.
 */
object SpNameHelper {
    /** The detector's preferences of one product in this app. */
    fun getSpName(context: Context, productId: String) = "nearx_detector_${context.packageName}_$productId"
}
