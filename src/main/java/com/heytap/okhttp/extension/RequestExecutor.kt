/*
 * Adapts the IRequestHandler service to ICloudHttpClient, so the cloud config controller sends its
 * HTTP requests through that handler. Any IOException from doRequest passes straight to the
 * caller.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.CloudResponse
import com.heytap.nearx.net.ICloudHttpClient
import java.io.IOException

class RequestExecutor(val requestHandler: IRequestHandler) :
        ICloudHttpClient {
    @Throws(IOException::class)
    override fun sendRequest(request: CloudRequest): CloudResponse {
        return requestHandler.doRequest(request)
    }
}
