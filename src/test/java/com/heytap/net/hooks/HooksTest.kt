/*
 * Checks HttpFetcher against a JDK HttpServer on a loopback port: a request with path /ok and X-Id
 * 7 gets the 200 body, and any other answer gives null. It also checks that CodedException's
 * message joins the code and text with #.
 */
package com.heytap.net.hooks

import android.app.Application
import com.heytap.net.hooks.error.CodedException
import com.heytap.net.hooks.http.HttpFetcher
import com.heytap.net.hooks.http.Request
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HooksTest {

    @Test
    fun fetchGivesTheBodyOf200AndNullOtherwise() {
        // Port 0 lets the system pick a free port, read back later from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val ok = exchange.requestURI.path == "/ok" && exchange.requestHeaders.getFirst("X-Id") == "7"
            val body = (if (ok) "hello" else "missing").toByteArray()
            exchange.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // The lowercase "get" method still works, and the X-Id header must reach the server
            // for the 200 branch.
            val ok = HttpFetcher.fetch(Request.builder().setUrl("$base/ok").setMethod("get").putHeader("X-Id", "7").build())
            assertEquals("hello", ok.bodyAsString)
            // The 404 answer gives null rather than its "missing" body.
            assertNull(HttpFetcher.fetch(Request.builder().setUrl("$base/other").setMethod("GET").build()))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun codedExceptionJoinsCodeAndCause() {
        assertEquals("404#not found", CodedException(404, "not found").message)
    }
}
