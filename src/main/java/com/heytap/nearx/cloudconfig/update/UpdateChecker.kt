/*
 * Asks the update server about the given config items. checkUpdate builds a request from the
 * items, the product id and the conditions resolved for an id. doRequest gzips and base64-encodes
 * that request, sends it as a body query parameter, then gunzips and decodes the reply. A thrown
 * IOException or TimeoutException, or an unusable reply, yields a response built from only a code
 * instead of an exception.
 */
package com.heytap.nearx.cloudconfig.update

import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.SystemCondition
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.util.Base64Codec
import com.heytap.nearx.net.ICloudHttpClient as HttpClient
import com.heytap.nearx.net.CloudRequest as Request
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeoutException
import okio.GzipSink
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source

class UpdateChecker(
    private val client: HttpClient,
    private val logger: HttpDnsLogger,
    private val updateUrl: String,
    private val productId: String,
    private val matchConditions: MatchConditions
) {
    companion object {
        /**
         * Sends failure details to debug level under the CheckUpdateRequest tag, while successful
         * replies are logged at info.
         */
        private fun logMessage(checker: UpdateChecker, e: Any?) {
            checker.log(e, "CheckUpdateRequest")
        }

        @Throws(IOException::class)
        private fun gzip(data: ByteArray): ByteArray {
            val os = ByteArrayOutputStream(data.size)
            try {
                // use closes the gzip sink before toByteArray runs, which flushes it and writes
                // the gzip trailer. Reading the bytes earlier would give a truncated stream.
                GzipSink(os.sink()).buffer().use { gzip -> gzip.write(data) }

                return os.toByteArray()
            } finally {
                os.close()
            }
        }
    }

    private fun doRequest(request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
        val bodyByte = CheckUpdateConfigRequest.ADAPTER.encode(request)
        val encoder = Base64Codec.getEncoder()
        val bytes = encoder.encode(gzip(bodyByte))
        val body = String(bytes, 0, bytes.size)
        // Joins with & when updateUrl already has a query, so host/check?a=1 becomes
        // host/check?a=1&body=...
        val url = if (updateUrl.contains("?")) {
            updateUrl + "&body=" + body
        } else {
            updateUrl + "?" + "body=" + body
        }
        // The product id header falls back to an empty string when the request has none.
        val req: Request = Request.Builder().url(url)
            .addHeader("cloud_conf_product_id", request.product_id ?: "")
            .setTimeout(10000, 10000, -1).build()
        // A send that throws IOException or TimeoutException returns a response built with -1
        // instead of propagating.
        val resp = try {
            this.client.sendRequest(req)
        } catch (e: IOException) {
            logMessage(this, "url: ${req.url} , request: $request \n error :$e ")
            return CheckUpdateConfigResponse(-1)
        } catch (te: TimeoutException) {
            logMessage(this, "url: ${req.url} , request: $request \n error :$te  ")
            return CheckUpdateConfigResponse(-1)
        }
        try {
            if (resp.isSuccess && resp.body != null) {
                val proto = CheckUpdateConfigResponse.ADAPTER
                // The reply body is gzipped like the request, so it is read in full and the source
                // closed before decoding.
                val source = GzipSource(ByteArrayInputStream(resp.body!!).source()).buffer()
                val responseBytes = source.readByteArray()
                source.close()
                val response = proto.decode(responseBytes)
                logger.info(
                    "CheckUpdateRequest",
                    "url: ${req.url} \n request: $request \n response $response"
                )
                return response
            } else {
                logMessage(
                    this,
                    "url: ${req.url} , request: $request \n error response: code[${resp.code}], " +
                            "header[${resp.header}]," +
                            "\n body:[${resp.body?.toString(Charsets.UTF_8)}] "
                )
            }
        } catch (e: IOException) {
            logMessage(
                this,
                "url: ${req.url} , request: $request \n error :$e "
            )
        } catch (te: TimeoutException) {
            logMessage(
                this,
                "url: ${req.url} , request: $request \n error :$te  "
            )
        }
        // Reached after a failed or bodiless reply, or a caught decode error. A successful reply
        // whose body fails to gunzip therefore returns its own code, not -1.
        return CheckUpdateConfigResponse(resp.code)

    }

    private fun log(e: Any?, tag: String) {
        logger.debug(tag, e.toString())
    }


    fun checkUpdate(
        items: List<CheckUpdateConfigItem>,
        id: Int
    ): CheckUpdateConfigResponse {

        // The conditions are resolved per id, and the eleven fields are passed by position, so
        // their order must match SystemCondition's constructor.
        val matchCondition = matchConditions.resolve(id)

        val condition = SystemCondition(
            matchCondition.packageName,
            matchCondition.versionCode,
            matchCondition.buildNumber,
            matchCondition.channelId,
            matchCondition.model,
            matchCondition.romVersion,
            matchCondition.osVersionCode,
            matchCondition.androidVersion,
            matchCondition.regionCode,
            matchCondition.sdkVersion,
            matchCondition.deviceType
        )

        val configMap = matchCondition.customParams

        val request: CheckUpdateConfigRequest =
            CheckUpdateConfigRequest(items, productId, condition, configMap)

        return doRequest(request)
    }


}
