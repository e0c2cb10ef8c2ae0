/*
 * Sends a cloud config request over HttpURLConnection and wraps the status, body and headers in a
 * CloudResponse, disconnecting whether or not it throws.
 */
package com.heytap.nearx.tap

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.CloudResponse
import java.net.HttpURLConnection
import java.net.URL

/** Sends cloud config's GET requests with the JDK's connection; the body only of a 2xx answer. */
class RequestHandlerImpl : IRequestHandler {

    override fun doRequest(request: CloudRequest): CloudResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // Negative timeouts become 0, which HttpURLConnection treats as no timeout;
            // writeTimeout is not applied.
            connection.connectTimeout = maxOf(request.connectTimeout, 0)
            connection.readTimeout = maxOf(request.readTimeout, 0)
            // Reading responseCode sends the request, as a GET since no method is set.
            val code = connection.responseCode
            // Only 2xx bodies are read; for a 4xx or 5xx answer inputStream would throw.
            val body = if (code in 200..299) connection.inputStream.use { it.readBytes() } else null
            // The null key holds the status line, so it is dropped; repeated headers are joined
            // with commas.
            val headers = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
            return CloudResponse(code, body, headers)
        } finally {
            connection.disconnect()
        }
    }
}
