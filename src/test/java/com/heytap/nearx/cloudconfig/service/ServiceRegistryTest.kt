/*
 * Checks that ServiceRegistry resolves a service class to a code and version, from its @Config
 * annotation or else a registered provider, keeps the first provider registered for a class, and
 * throws IllegalArgumentException for a class with neither.
 */
package com.heytap.nearx.cloudconfig.service

import com.heytap.nearx.cloudconfig.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ServiceRegistryTest {
    @Config("annotated", 2)
    interface Annotated

    interface Plain

    private fun provider(code: String) = object : ServiceProvider {
        override fun resolve(service: Class<*>) = Pair(code, 1)
    }

    @Test
    fun firstRegistrationWinsAndAResolvedClassStaysCached() {
        val registry = ServiceRegistry()
        assertEquals(Pair("annotated", 2), registry.resolve(Annotated::class.java))
        // Registering after a resolve changes nothing, because the resolved answer stays cached.
        registry.register(provider("late"), Annotated::class.java)
        assertEquals("annotated", registry.resolve(Annotated::class.java).first)

        registry.register(provider("first"), Plain::class.java)
        registry.register(provider("second"), Plain::class.java)
        assertEquals("first", registry.resolve(Plain::class.java).first)

        assertThrows(IllegalArgumentException::class.java) { ServiceRegistry().resolve(Plain::class.java) }
    }
}
