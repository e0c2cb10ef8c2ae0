/*
 * The error that a detection passes to its listener's onError.
 */
package com.heytap.nearx.http.detector.exception

class DetectorException(message: String) : Exception(message)
