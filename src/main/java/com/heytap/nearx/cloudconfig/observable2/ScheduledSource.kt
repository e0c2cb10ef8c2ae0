package com.heytap.nearx.cloudconfig.observable2

/** Hands each value of [source] to the subscriber on the source's target scheduler. */
internal class ScheduledSource<T>(private val source: Subject<T>) : OnSubscribe<T> {
    override fun call(subscriber: (T) -> Unit) {
        // Each value is handed on a worker of the source's scheduler, which must be set.
        source.subscribe({ value ->
            source.scheduler!!.getWorker().execute(Runnable { subscriber(value) })
        }, ErrorForwarder(subscriber))
    }
}
