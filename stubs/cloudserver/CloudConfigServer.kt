// Stand-in for the cloud-config service that the network library's CloudConfigCtrl talks to: a
// small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers update checks from the
// configs it holds (configs.txt beside it, and those published to it) and serves their packages,
// signed with the project's own test key (test_key.hex beside it; TestEnv has its public half).
package cloudserver

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.toByteString

class CloudConfigServer private constructor(private val server: HttpServer) {
    private class Published(val productId: String, val code: String, val type: Int, val version: Int, val payload: ByteArray)

    private val published = CopyOnWriteArrayList<Published>()
    private val checks = ConcurrentHashMap<String, Int>()

    /** The address of update checks, for the test environment's setting. */
    val checkUrl: String
        get() = "http://127.0.0.1:${server.address.port}/config/check"

    /** Offers a new version of a config; each publication raises the product's version. */
    fun publish(productId: String, code: String, type: Int, version: Int, payload: ByteArray) {
        published += Published(productId, code, type, version, payload)
    }

    fun checkRequests(productId: String): Int = checks[productId] ?: 0

    fun stop() = server.stop(0)

    private fun latest(productId: String, code: String?) =
            published.filter { it.productId == productId && it.code == code }.maxByOrNull { it.version }

    /** GET /config/check?body=<Base64(gzip(CheckUpdateConfigRequest))>: the newer versions, gzipped. */
    private fun check(exchange: HttpExchange) {
        val body = exchange.requestURI.rawQuery.orEmpty().split("&").first { it.startsWith("body=") }.removePrefix("body=")
        val request = CheckUpdateConfigRequest.ADAPTER.decode(GZIPInputStream(Base64.getUrlDecoder().decode(body).inputStream()).readBytes())
        val productId = request.product_id.orEmpty()
        checks.merge(productId, 1, Int::plus)
        val items = request.item_list.mapNotNull { item ->
            latest(productId, item.config_code)?.takeIf { it.version > (item.version ?: 0) }?.let {
                UpdateConfigItem(it.code, it.type, it.version, "http://127.0.0.1:${server.address.port}/config/pkg/$productId/${it.code}/${it.version}")
            }
        }
        val answer = CheckUpdateConfigResponse(200, items, published.count { it.productId == productId })
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(CheckUpdateConfigResponse.ADAPTER.encode(answer)) }
        respond(exchange, 200, out.toByteArray())
    }

    /** GET /config/pkg/<product>/<code>/<version>: the signed package of that version. */
    private fun pkg(exchange: HttpExchange) {
        val (productId, code, version) = exchange.requestURI.path.removePrefix("/config/pkg/").split("/")
        val config = published.firstOrNull { it.productId == productId && it.code == code && "${it.version}" == version }
        if (config == null) respond(exchange, 404, ByteArray(0)) else respond(exchange, 200, pack(config.code, config.type, config.version, config.payload))
    }

    private fun respond(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** Starts a server on a free port of 127.0.0.1 with the configs of configs.txt. */
        fun start(): CloudConfigServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = CloudConfigServer(http)
            http.createContext("/config/check") { server.check(it) }
            http.createContext("/config/pkg/") { server.pkg(it) }
            http.start()
            resource("configs.txt").decodeToString().lines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach {
                val (productId, code, type, version, file) = it.trim().split(Regex("\\s+"))
                server.publish(productId, code, type.toInt(), version.toInt(), resource(file))
            }
            return server
        }

        /** A config package: "<code> <type> <version>", the hex signature of that line and the payload, the payload. */
        fun pack(code: String, type: Int, version: Int, payload: ByteArray): ByteArray {
            val header = "$code $type $version\n".toByteArray()
            val key = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(resource("test_key.hex").decodeToString().trim().decodeHex().toByteArray()))
            val signature = Signature.getInstance("SHA256withECDSA").run {
                initSign(key)
                update(header)
                update(payload)
                sign()
            }
            return header + (signature.toByteString().hex() + "\n").toByteArray() + payload
        }

        private fun resource(name: String) = CloudConfigServer::class.java.getResourceAsStream(name)!!.use { it.readBytes() }
    }
}
