/*
 * Pins two model rules: DnsType.Parser.fromCode maps 1 and 2 to the two HTTP types and 0 and 9 to
 * TYPE_LOCAL, and RequestAttachInfo.copyFrom merges only the header, query and option maps.
 */
package com.heytap.config.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ModelTest {

    @Test
    fun fromCodeFallsBackToLocal() {
        assertEquals(DnsType.TYPE_HTTP, DnsType.Parser.fromCode(1))
        assertEquals(DnsType.TYPE_HTTP_ALLNET, DnsType.Parser.fromCode(2))
        assertEquals(DnsType.TYPE_LOCAL, DnsType.Parser.fromCode(0))
        assertEquals(DnsType.TYPE_LOCAL, DnsType.Parser.fromCode(9))
    }

    @Test
    fun copyFromMergesOnlyHeadersQueriesAndOptions() {
        val source = RequestAttachInfo().apply {
            headers["h"] = "1"
            queries["q"] = "2"
            options["o"] = "3"
            options.putAllExtras(mapOf("e" to 4))
            targetIp = "1.1.1.1"
            port = 8
        }
        val target = RequestAttachInfo().apply { headers["h"] = "0"; headers["k"] = "5" }
        target.copyFrom(source)
        target.copyFrom(null)
        // Source keys overwrite matching ones, so h becomes 1 while the target-only k stays;
        // copying from null changed nothing, and targetIp and port keep their defaults.
        assertEquals(mapOf("h" to "1", "k" to "5"), target.headers.getAll())
        assertEquals(mapOf("q" to "2"), target.queries.getAll())
        assertEquals(mapOf("o" to "3"), target.options.getAll())
        assertEquals(mapOf("e" to 4), target.options.getExtras())
        assertEquals("" to 0, target.targetIp to target.port)
    }
}
