package com.heytap.nearx.http.detector

import com.heytap.nearx.http.detector.exception.DetectorException

/** Passes the results of one detection of [domain] to its listener. */
class ResultReporter(private val domain: String, private val listener: DetectorListener) {
    /**
     * Adds this detection's domain so one listener can tell detections apart.
     */
    fun onResult(key: String, value: String) = listener.onResult(domain, key, value)

    fun onError(e: DetectorException) = listener.onError(domain, e)
}
