/*
 * Stand-in for the HTTP DNS service that com.heytap.httpdns asks: a JDK HTTP server on 127.0.0.1
 * that answers from dns-service.txt beside this file. The library finds it through the system
 * property httpdns.server.host (DnsServerHostConfig), set to baseUrl.
 */
package dnsservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Routes, each answering 404 for a host it has no data for:
 * - /dns?dn=&set=&refreshSet=: the host's unit set, then its address lines. The set asked for is
 *   kept unless refreshSet is true or it is empty or "default"; then the data's set is given.
 * - /whitelist: the white-listed hosts, one a line.
 * - /allnet?dn=: the host's allnet address lines.
 */
class DnsServiceStub private constructor(private val server: HttpServer) {

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    companion object {

        /** Data lines: "dns host set address...", "white host", "allnet host address...". */
        private val data: List<List<String>> by lazy {
            DnsServiceStub::class.java.getResource("dns-service.txt")!!.readText().lines()
                .map { it.trim().split(Regex("\\s+")) }
                .filter { it.size >= 2 && !it[0].startsWith("#") }
        }

        fun start(): DnsServiceStub {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/dns") { exchange ->
                val query = query(exchange)
                val entry = find("dns", query["dn"])
                val set = query["set"].orEmpty()
                val unit = if (query["refreshSet"] == "true" || set.isEmpty() || set == "default") entry?.get(2) else set
                reply(exchange, entry?.let { (listOf(unit) + it.drop(3)).joinToString("\n") })
            }
            server.createContext("/whitelist") { exchange ->
                reply(exchange, data.filter { it[0] == "white" }.joinToString("\n") { it[1] })
            }
            server.createContext("/allnet") { exchange ->
                reply(exchange, find("allnet", query(exchange)["dn"])?.drop(2)?.joinToString("\n"))
            }
            server.start()
            return DnsServiceStub(server)
        }

        private fun find(kind: String, host: String?) = data.find { it[0] == kind && it[1] == host }

        private fun query(exchange: HttpExchange): Map<String, String> =
            exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }

        private fun reply(exchange: HttpExchange, body: String?) {
            val bytes = body.orEmpty().toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
