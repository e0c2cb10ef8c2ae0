/*
 * Supplies a new, empty LinkedHashMap on each call, so entries keep their insertion order.
 */
package com.heytap.nearx.cloudconfig

internal object LinkedMapFactory : () -> Map<Any, Any> {
    override fun invoke(): Map<Any, Any> = LinkedHashMap<Any, Any>()
}
