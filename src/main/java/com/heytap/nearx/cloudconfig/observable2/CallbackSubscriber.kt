/*
 * Adapts a value callback and an optional error callback to Subscriber2, passing each value or
 * error to its handler; with a null error handler, errors are dropped.
 */
package com.heytap.nearx.cloudconfig.observable2

class CallbackSubscriber<T>(private val nextHandler: (T)-> Unit,
                            private val errorHandler: ((Throwable)-> Unit)?): Subscriber2<T> {
    private var subscription: Subscription?= null
    override fun invoke(value: T) {
        nextHandler.invoke(value)
        subscription?.unsubscribe()
    }

    override fun onError(e: Throwable) {
        errorHandler?.invoke(e)
        subscription?.unsubscribe()
    }
}
