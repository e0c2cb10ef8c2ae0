/*
 * Describes a GET request that its Builder assembles, starting from an empty URL, no headers and
 * all timeouts at -1.
 */
package com.heytap.nearx.net

/** A GET request of cloud config; timeouts in milliseconds, a negative one meaning none. */
class CloudRequest private constructor(
        val url: String,
        val headers: Map<String, String>,
        val connectTimeout: Int,
        val readTimeout: Int,
        val writeTimeout: Int
) {
    class Builder {
        private var url = ""
        /**
         * Header order is kept; adding the same name twice keeps the last value in the first
         * position.
         */
        private val headers = LinkedHashMap<String, String>()
        private var connectTimeout = -1
        private var readTimeout = -1
        private var writeTimeout = -1

        fun url(url: String) = apply { this.url = url }

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        /**
         * All three timeouts are set together; a negative value leaves that one unset.
         */
        fun setTimeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            this.connectTimeout = connectTimeout
            this.readTimeout = readTimeout
            this.writeTimeout = writeTimeout
        }

        /**
         * The request gets the builder's own header map, so headers added after build also appear
         * in it.
         */
        fun build() = CloudRequest(url, headers, connectTimeout, readTimeout, writeTimeout)
    }
}
