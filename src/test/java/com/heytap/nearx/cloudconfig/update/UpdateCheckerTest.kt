/*
 * Checks UpdateChecker's framing against a fake HTTP client. The request protobuf is gzipped,
 * Base64 URL-encoded and appended as a body parameter to the check URL, with the product id also
 * sent as a header. The reply body is gzip around a CheckUpdateConfigResponse that is decoded into
 * the returned response. A client that throws IOException gives a response with code -1 instead of
 * an exception.
 */
package com.heytap.nearx.cloudconfig.update

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.CloudResponse
import com.heytap.nearx.net.ICloudHttpClient
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckerTest {
    /**
     * The check URL already carries a query, so body must be joined with &; MatchConditions supply
     * the channel and region that appear in the request.
     */
    private fun checker(client: ICloudHttpClient) = UpdateChecker(client, Logger(LogLevel.LEVEL_WARNING), "http://cloud/check?v=1", "prod",
            MatchConditions(RuntimeEnvironment.getApplication(), ApkBuildInfo("channel", "b7"), "CN", 1))

    @Test
    fun sendsGzippedProtobufInBodyAndDecodesTheGzippedAnswer() {
        val sent = ArrayList<CloudRequest>()
        val answer = ByteArrayOutputStream()
        // The answer is gzipped here because checkUpdate expects gzip around the protobuf.
        GZIPOutputStream(answer).use {
            it.write(CheckUpdateConfigResponse.ADAPTER.encode(CheckUpdateConfigResponse(200, listOf(UpdateConfigItem("c", 1, 3, "u")), 5)))
        }
        val response = checker(object : ICloudHttpClient {
            override fun sendRequest(request: CloudRequest) = CloudResponse(200, answer.toByteArray(), emptyMap()).also { sent += request }
        }).checkUpdate(listOf(CheckUpdateConfigItem("c", 2)), 0)
        assertEquals(listOf(200, 3, 5), listOf(response.code, response.item_list.single().version, response.product_version))

        val url = sent.single().url
        // Everything before body= must be the original URL plus &body=, so the existing query
        // survives.
        assertEquals("http://cloud/check?v=1&body=", url.substringBefore("body=") + "body=")
        // Undoing the encoding in reverse order, URL-safe Base64, then gunzip, then protobuf
        // decode, recovers the request.
        val request = CheckUpdateConfigRequest.ADAPTER.decode(GZIPInputStream(Base64.getUrlDecoder().decode(url.substringAfter("body=")).inputStream()).readBytes())
        assertEquals(listOf("prod", "c", "channel", "CN"), listOf(request.product_id, request.item_list.single().config_code,
                request.system_condition!!.channel_id, request.system_condition!!.region_code))
        assertEquals("prod", sent.single().headers["cloud_conf_product_id"])

        val down = checker(object : ICloudHttpClient {
            override fun sendRequest(request: CloudRequest): CloudResponse = throw IOException("down")
        })
        // The IOException from sendRequest ends as code -1 in the response.
        assertEquals(-1, down.checkUpdate(listOf(CheckUpdateConfigItem("c", 2)), 0).code)
    }
}
