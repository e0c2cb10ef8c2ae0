/*
 * A subscriber that also takes errors, which ErrorForwarder passes on.
 */
package com.heytap.nearx.cloudconfig.observable2

interface Subscriber2<T> : (T) -> Unit {
    fun onError(e: Throwable)
}
