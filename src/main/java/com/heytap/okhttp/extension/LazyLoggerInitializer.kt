/*
 * Supplies the logger of the interceptor's HeyCenter when invoked, or null when it has none.
 */
package com.heytap.okhttp.extension

import com.heytap.common.Logger

internal class LazyLoggerInitializer(
    private val specialCallInterceptor: SpecialCallInterceptor
) : () -> Logger? {

    override fun invoke(): Logger? {
        return specialCallInterceptor.heyCenter?.getLogger()
    }
}
