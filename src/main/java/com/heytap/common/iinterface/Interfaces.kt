package com.heytap.common.iinterface

import com.heytap.config.listener.ChangeListener
import com.heytap.config.listener.DnsEventListener
import com.heytap.config.listener.RequestHeaderHandle
import com.heytap.config.listener.ResourceProvider
import com.heytap.config.listener.ResponseHeaderInterceptor
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.CloudResponse
import java.io.IOException

/**
 * These aliases keep the older interface names for the config listeners they stand for.
 */
typealias IDeviceInfo = ResourceProvider

typealias IHttpDns = DnsEventListener

typealias IRequestHeaderHandle = RequestHeaderHandle

typealias IResponseHeaderInterceptor = ResponseHeaderInterceptor

typealias IIpChangeListener = ChangeListener

/** The app's details, a service of every center. */
interface IAppInfo

/** The network's state, a service of every center. */
interface INetworkService

/** Told of what the library did not expect; the app hands one in through HeyConfig. */
interface IUnexpectedCallback

/** Sends cloud config's requests. */
interface IRequestHandler {
    /**
     * Declared so Java callers must handle the IOException a failed request throws.
     */
    @Throws(IOException::class)
    fun doRequest(request: CloudRequest): CloudResponse
}
