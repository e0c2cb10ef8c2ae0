package com.heytap.trace

import com.heytap.nearx.tap.TraceSettingCache
import java.util.Random

/** Logs the share of calls that the product's trace settings sample. */
class DefaultTracer(private val settings: TraceSettingCache) : Tracer {
    private val random = Random()

    override fun trace(url: String, code: Int, costMs: Long) {
        // nextInt(100) gives 0 to 99, so sampleRatio is a percentage. 30 logs about 30 calls in
        // 100, 0 logs none, and 100 or more logs all.
        if (random.nextInt(100) < settings.sampleRatio) {
            settings.logger.info("Trace", "$url answered $code in $costMs ms")
        }
    }
}
