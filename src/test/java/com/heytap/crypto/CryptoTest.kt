/*
 * Checks that AesCipher and AesUtils.Decryptor agree when given the same key, and pins which
 * address strings the IP helpers accept.
 */
package com.heytap.crypto

import com.heytap.net.hooks.crypto.AesCipher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CryptoTest {

    @Test
    fun aesCipherHexDecryptsBack() {
        val key = "0123456789abcdef"
        val hex = AesCipher.encrypt(key, "hello heytap")
        // encrypt returns hex text, so each two-character chunk is parsed as one byte before
        // decrypting; a 5-byte key makes decrypt throw rather than return bytes.
        val bytes = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        assertEquals("hello heytap", String(AesUtils.Decryptor.decrypt(bytes, key.toByteArray())))
        assertThrows(RuntimeException::class.java) { AesUtils.Decryptor.decrypt(bytes, "short".toByteArray()) }
    }

    @Test
    fun ipChecks() {
        assertTrue(isIpv4("192.168.0.1") && isIpv4(" 10.0.0.1 "))
        assertFalse(isIpv4("256.1.1.1") || isIpv4("1.2.3") || isIpv4(null))
        assertTrue(isIpv6("::1") && isIpv6("2001:db8::8a2e:370:7334") && isIpv6("::ffff:1.2.3.4"))
        assertFalse(isIpv6("2001:db8::1::2") || isIpv6("1.2.3.4") || isIpv6(null))
        assertTrue(isIpAddress("fe80::1") && isIpAddress("8.8.8.8"))
        assertFalse(isIpAddress("example.com"))
        assertArrayEquals(byteArrayOf(10, 0, 0, 1), ipv4ToBytes("10.0.0.1"))
        // The short form 127.1 is accepted as 127, 0, 0, 1; the elvis chain below passes only if
        // all four malformed inputs give null.
        assertArrayEquals(byteArrayOf(127, 0, 0, 1), ipv4ToBytes("127.1"))
        assertNull(ipv4ToBytes("1.2.3.256") ?: ipv4ToBytes("1.2.3.4.5") ?: ipv4ToBytes("a.b.c.d") ?: ipv4ToBytes(""))
    }
}
