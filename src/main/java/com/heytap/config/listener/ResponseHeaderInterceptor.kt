package com.heytap.config.listener

/**
 * reads the headers of the response to a request to the url.
 */
interface ResponseHeaderInterceptor {
    /**
     * headerGet returns null for a header the response does not have.
     */
    fun intercept(url: String, headerGet: (String) -> String?)
}
