/*
 * A small observable. Subscribers are kept in a copy-on-write list. Each subscribe call runs the
 * OnSubscribe source with the new subscriber, and any exception it throws goes to dispatchError.
 * Values and errors are pushed out through dispatchNext and dispatchError. map, observeOn and
 * subscribeOn wrap this subject in a new one whose source subscribes back to it, and whose
 * unsubscribe hook clears this one.
 */
package com.heytap.nearx.cloudconfig.observable2

import java.util.concurrent.CopyOnWriteArrayList

class Subject<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onUnsubscribe: (() -> Unit)?) {

    private val subscribers: MutableList<Subscriber2<T>> = CopyOnWriteArrayList<Subscriber2<T>>()

    internal var scheduler: Scheduler? = null

    private fun addSubscriber(subscriber: Subscriber2<T>): Subscription {
        // The contains check keeps a subscriber from being listed twice, so subscribing it again
        // does not double its deliveries.
        if (!subscribers.contains(subscriber)){
            subscribers.add(subscriber)
        }
        try {
            onSubscribe.call(subscriber)
        } catch (e: Exception) {
            // The error reaches every current subscriber, not just the one whose subscribe failed.
            dispatchError(e)
        }
        return Unsubscriber(this, subscriber)
    }
    companion object{
        @JvmStatic
        internal fun <T> create(onSubscribe: OnSubscribe<T>, onUnsubscribe: (() -> Unit)?): Subject<T>{
            return Subject<T>(onSubscribe, onUnsubscribe)
        }

        @JvmStatic
        internal fun<T> invokeSafely(invoke: ((T)->Unit)?, t: T?) {
            if(t != null) {
                invoke?.invoke(t)
            }
        }
    }
    fun observeOn(scheduler: Scheduler): Subject<T> {
        // map and subscribeOn copy this scheduler onto the subjects they create, so it can be set
        // only once.
        if (this.scheduler != null) throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        this.scheduler = scheduler
        return create(ScheduledSource<T>(this) ,{clear()})
    }

    internal fun <R> map(transformer: (T) -> R): Subject<R> {
        val rSubject = Subject.create<R>(object : OnSubscribe<R> {
            @Throws(Exception::class)
            override fun call(subscriber: (R) -> Unit) {
                subscribe({
                    // invokeSafely skips null, so a transformer that returns null emits nothing
                    // downstream.
                    invokeSafely(subscriber, transformer.invoke(it))
                }, ErrorForwarder(subscriber))
            }
        }, {
            clear()
        })
        scheduler?.let { rSubject.observeOn(it) }
        return rSubject
    }

    fun subscribeOn(scheduler: Scheduler): Subject<T> {
        val subject = create(SubscribeOnSource(this, scheduler),{clear()})
        this.scheduler?.let {
            subject.observeOn(it)
        }
        return subject
    }

    fun clear() {
        subscribers.clear()
        if (onUnsubscribe != null) {
            onUnsubscribe.invoke()
        }
    }

    fun dispatchError(e: Throwable) {
        subscribers.forEach {
            it.onError(e)
        }
    }

    fun dispatchNext(result: T): Boolean {
        val currentSubscribers = subscribers
        currentSubscribers.forEach {
            invokeSafely(it, result)
        }
        // Reports whether anyone was listening. With no subscribers, the value is dropped and
        // false is returned.
        return currentSubscribers.isNotEmpty()
    }

    fun subscribe(subscriber: (T) -> Unit, onError: ((Throwable) -> Unit)?): Subscription {
        return addSubscriber(CallbackSubscriber<T>(subscriber, onError))
    }

    fun subscribe(subscriber: (T) -> Unit): Subscription {
        return addSubscriber(CallbackSubscriber<T>(subscriber, null))
    }

    internal class Unsubscriber<T>(private val subject: Subject<T>, private val subscriber: Subscriber2<T>) : Subscription {
        override fun unsubscribe() {
            val currentSubscribers = subject.subscribers
            synchronized(currentSubscribers){
                currentSubscribers.remove(subscriber)
            }
            // The unsubscribe hook fires only once the last subscriber has been removed.
            if(currentSubscribers.isEmpty()){
                subject.onUnsubscribe?.invoke()
            }
        }
    }

}
