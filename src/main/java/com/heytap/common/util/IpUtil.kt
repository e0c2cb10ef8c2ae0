/*
 * Forwards every call unchanged to com.heytap.crypto: the IpUtil methods are static for Java
 * callers, and the top-level functions are extensions on String for Kotlin.
 */
package com.heytap.common.util

import com.heytap.crypto.ipv4ToBytes
import com.heytap.crypto.isIpAddress

/**
 * The IP checks of com.heytap.crypto under the names their callers use.
 */
object IpUtil {

    @JvmStatic
    fun isIp(host: String?): Boolean = isIpAddress(host)

    @JvmStatic
    fun isIpv4(ip: String?): Boolean = com.heytap.crypto.isIpv4(ip)

    @JvmStatic
    fun isIpv6(ip: String?): Boolean = com.heytap.crypto.isIpv6(ip)

    /**
     * Converts through ipv4ToBytes whatever the name says, so only IPv4 text is meant.
     */
    @JvmStatic
    fun ipToBytes(ip: String): ByteArray? = ipv4ToBytes(ip)
}

fun String?.isIpv4(): Boolean = com.heytap.crypto.isIpv4(this)

fun String?.isIpv6(): Boolean = com.heytap.crypto.isIpv6(this)

fun String?.isValidIp(): Boolean = isIpAddress(this)

fun String.toIpBytes(): ByteArray? = ipv4ToBytes(this)
