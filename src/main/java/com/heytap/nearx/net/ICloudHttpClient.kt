package com.heytap.nearx.net

import java.io.IOException

/** Sends cloud config's HTTP requests. */
interface ICloudHttpClient {
    /**
     * Callers check isSuccess for the HTTP status and catch IOException.
     */
    @Throws(IOException::class)
    fun sendRequest(request: CloudRequest): CloudResponse
}
