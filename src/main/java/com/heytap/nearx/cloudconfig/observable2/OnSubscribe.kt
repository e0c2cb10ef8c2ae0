package com.heytap.nearx.cloudconfig.observable2

/** Runs for each subscriber as it subscribes. */
interface OnSubscribe<T> {
    /**
     * call may throw any Exception, as declared for Java callers.
     */
    @Throws(Exception::class)
    fun call(subscriber: (T) -> Unit)
}
