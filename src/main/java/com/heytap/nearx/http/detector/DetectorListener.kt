package com.heytap.nearx.http.detector

import com.heytap.nearx.http.detector.exception.DetectorException

/** Hears the results of an asynchronous network detection, TIME_TOTAL last. */
interface DetectorListener {
    /**
     * Called once for each measurement, with the detected domain.
     */
    fun onResult(domain: String, key: String, value: String)

    fun onError(domain: String, e: DetectorException)
}

/**
 * Another name for DetectorListener; the two are interchangeable.
 */
typealias DetectListener = DetectorListener
