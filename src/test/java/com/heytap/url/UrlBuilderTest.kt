/*
 * Checks that UrlBuilder sorts added parameters by key and form-encodes their values, keeps an
 * existing query in front, and drops a null key.
 */
package com.heytap.url

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlBuilderTest {

    @Test
    fun buildSortsByKeyAndEncodesValues() {
        val url = UrlBuilder("http://dns.test/d")
            .addParam("set", "a b&c")
            .addParams(mapOf("dn" to "x.com", "adg" to ""))
            .build()
        // The keys come out as adg, dn, set. The space becomes + and the & becomes %26, and the
        // empty value still gives "adg=".
        assertEquals("http://dns.test/d?adg=&dn=x.com&set=a+b%26c", url)
        assertEquals("http://dns.test/d?x=1&a=2", UrlBuilder("http://dns.test/d?x=1").addParam("a", "2").build())
        assertEquals("http://dns.test/d", UrlBuilder("http://dns.test/d").addParam(null, "v").build())
    }
}
