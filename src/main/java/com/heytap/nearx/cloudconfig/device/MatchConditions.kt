/*
 * Reads the app's package, version code, channel and build number, and the device's model and
 * build strings, once at construction. resolve hands back this same instance whatever the id.
 */
package com.heytap.nearx.cloudconfig.device

import android.content.Context
import android.os.Build

/** The device and app conditions that the server matches configs against. */
class MatchConditions(context: Context, buildInfo: ApkBuildInfo, area: String, val sdkVersion: Int) {
    /**
     * Falls back to the package name when the application info has no process name.
     */
    private val processName: String = context.applicationInfo.processName ?: context.packageName
    val packageName: String = context.packageName
    @Suppress("DEPRECATION")
    val versionCode: Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    val buildNumber = buildInfo.builderNum
    val channelId = buildInfo.channelId
    val model: String = Build.MODEL
    val romVersion: String = Build.DISPLAY
    val osVersionCode: String = Build.VERSION.INCREMENTAL
    val androidVersion: String = Build.VERSION.RELEASE
    val regionCode = area
    val deviceType = 0
    val customParams: Map<String, String> = emptyMap()

    fun processName() = processName

    fun customParams() = customParams

    /**
     * Always null, so callers must handle having no extra conditions.
     */
    fun extraConditions(): Map<String, String>? = null

    /** The conditions are the same for every request. */
    fun resolve(id: Int) = this
}
