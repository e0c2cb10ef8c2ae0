package com.heytap.okhttp.extension

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A server on [ip] answering the codes given in turn, then 200, with [replyHeaders]; it keeps the
 * headers and client port of each request.
 */
class ScriptedServer(vararg codes: Int, ip: String = "127.0.0.1", port: Int = 0, replyHeaders: Map<String, String> = emptyMap()) {
    /**
     * Handlers run on the server's thread while the test reads these lists, hence the
     * copy-on-write lists.
     */
    val requests = CopyOnWriteArrayList<Headers>()
    val clientPorts = CopyOnWriteArrayList<Int>()
    private val answers = ConcurrentLinkedQueue(codes.toList())
    /**
     * Port 0 picks a free port; read it through port.
     */
    private val server = HttpServer.create(InetSocketAddress(ip, port), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestHeaders
            clientPorts += exchange.remoteAddress.port
            replyHeaders.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            // Codes are used in the order given; once they run out, poll gives null and every
            // answer is 200. A length of -1 sends no body.
            exchange.sendResponseHeaders(answers.poll() ?: 200, -1)
            exchange.close()
        }
        start()
    }
    val port: Int get() = server.address.port

    fun stop() = server.stop(0)
}
