/*
 * Declares a single method, unsubscribe, which takes nothing and returns nothing.
 */
package com.heytap.nearx.cloudconfig.observable2

interface Subscription {
    fun unsubscribe()
}
