package com.heytap.okhttp.extension

import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response

/** Reads the headers of the response that SpecialCallInterceptor got for the request. */
internal class ResponseHeaderCallback(
    private val response: Response,
    val interceptor: SpecialCallInterceptor,
    val request: Request
) : (String) -> String? {
    /**
     * Null when the response carries no header of that name.
     */
    override fun invoke(name: String): String? = response.header(name)
}
