package com.heytap.config.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The kind of network the device is on, such as WIFI or MOBILE, from the context it was given.
 */
object NetworkHelper {

    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // The application context is held, not an activity's. The given context is used when the
        // application context is null.
        this.context = context.applicationContext ?: context
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun networkType(): String {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // "NONE" before init and when there is no active network; otherwise a name such as WIFI or
        // MOBILE.
        return manager?.activeNetworkInfo?.typeName ?: "NONE"
    }
}
