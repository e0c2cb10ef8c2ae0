package com.heytap.nearx.cloudconfig.observable2

/** Passes an error on to the subscriber, when it takes errors. */
internal class ErrorForwarder<R>(private val subscriber: (R) -> Unit) : (Throwable) -> Unit {
    /**
     * Subscribers that are plain functions take no errors; for them the error is dropped.
     */
    override fun invoke(e: Throwable) {
        (subscriber as? Subscriber2<*>)?.onError(e)
    }
}
