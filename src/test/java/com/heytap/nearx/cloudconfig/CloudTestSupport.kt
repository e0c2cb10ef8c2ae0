package com.heytap.nearx.cloudconfig

import android.os.Looper
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.CloudResponse
import com.heytap.nearx.net.ICloudHttpClient
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Cloud config's transport in tests: a plain JDK connection. */
object JdkHttpClient : ICloudHttpClient {
    override fun sendRequest(request: CloudRequest): CloudResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        connection.connectTimeout = request.connectTimeout
        connection.readTimeout = request.readTimeout
        val code = connection.responseCode
        return CloudResponse(code, if (code in 200..299) connection.inputStream.use { it.readBytes() } else null, emptyMap())
    }
}

fun testCtrl(productId: String, vararg defaults: Class<*>): CloudConfigCtrl = CloudConfigCtrl.Builder()
        .productId(productId).apiEnv(CloudEnv.TEST).setHttpClient(JdkHttpClient)
        .setDefaultConfigs(null, *defaults).build(RuntimeEnvironment.getApplication())

/** Waits up to 20 s for [condition], running what is posted to the main looper meanwhile. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
