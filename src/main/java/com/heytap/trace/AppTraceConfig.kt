/*
 * Trace settings: an enabled flag, a fixed id and a changeable code.
 */
package com.heytap.trace

data class AppTraceConfig(
    var enableTrace: Boolean,
    val traceConfigId: Long,
    var traceConfigCode: String = ""
) {
    fun isEnable() = enableTrace

    fun configCode() = traceConfigCode
}
