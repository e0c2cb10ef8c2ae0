/*
 * Runs the subscribe call on the scheduler's worker rather than the caller's thread; errors reach
 * the subscriber through ErrorForwarder.
 */
package com.heytap.nearx.cloudconfig.observable2

/** Subscribes to [source] on [scheduler]. */
internal class SubscribeOnSource<T>(private val source: Subject<T>, private val scheduler: Scheduler) : OnSubscribe<T> {
    override fun call(subscriber: (T) -> Unit) {
        scheduler.getWorker().execute(Runnable { source.subscribe(subscriber, ErrorForwarder(subscriber)) })
    }
}
