/*
 * Wall-clock milliseconds since the Unix epoch, behind one static call.
 */
package com.heytap.common.util

object TimeUtil {

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
