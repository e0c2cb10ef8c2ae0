package com.heytap.nearx.okhttp.trace

import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.observable2.Subject

/**
 * The trace settings' cloud config, whose code the app gives in AppTraceConfig: one row, the
 * percentage of calls traced.
 */
interface TraceConfigEntity {
    fun setting(): Subject<TraceSetting>

    class TraceSetting {
        // Column 1 of the single row. Stays 0 until the config delivers a value.
        @Column(index = 1)
        var sampleRatio = 0
    }
}
