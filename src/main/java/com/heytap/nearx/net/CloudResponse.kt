package com.heytap.nearx.net

/** The answer to a [CloudRequest]: status code, body and headers. */
class CloudResponse(val code: Int, val body: ByteArray?, val header: Map<String, String>) {
    /**
     * Any 2xx status counts as success. Redirects and every other status do not.
     */
    val isSuccess: Boolean
        get() = code in 200..299
}
