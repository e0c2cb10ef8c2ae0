/*
 * Checks the Subject stream. dispatchNext reaches every subscriber, mapped ones included, skips
 * nulls and returns false when nobody listens. A subscribe source that throws passes the error to
 * onError handlers. observeOn delivers on the chosen scheduler and may be set only once on a
 * subject; main-scheduler delivery from another thread waits for the looper, while a dispatch on
 * the main thread is delivered at once.
 */
package com.heytap.nearx.cloudconfig.observable2

import android.app.Application
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubjectTest {
    /**
     * Wraps the lambda as the OnSubscribe that create calls with the subscriber's callback on each
     * subscribe.
     */
    private fun <T> subject(onSubscribe: (((T) -> Unit) -> Unit) = {}) = Subject.create(object : OnSubscribe<T> {
        override fun call(subscriber: (T) -> Unit) = onSubscribe(subscriber)
    }, null)

    @Test
    fun dispatchReachesEverySubscriberAndDropsNulls() {
        val source = subject<String?>()
        assertFalse(source.dispatchNext("nobody"))
        val seen = CopyOnWriteArrayList<String?>()
        source.subscribe { seen += "a:$it" }
        source.map { it?.length }.subscribe { seen += "len:$it" }
        assertTrue(source.dispatchNext("xy"))
        // The null reaches neither subscriber, so seen holds only the two "xy" entries.
        source.dispatchNext(null)
        assertEquals(listOf("a:xy", "len:2"), seen)
    }

    @Test
    fun aFailingSubscribeReachesEveryOnError() {
        val errors = CopyOnWriteArrayList<String>()
        val failing = subject<String> { throw IllegalStateException("boom") }
        failing.subscribe({}, { errors += "first:${it.message}" })
        failing.subscribe({}, { errors += "second:${it.message}" })
        // The second subscribe runs the throwing source again, and the error goes to every onError
        // registered so far: first, then first and second, giving three entries.
        assertEquals(listOf("first:boom", "first:boom", "second:boom"), errors)
    }

    @Test
    fun observeOnDeliversOnItsSchedulerAndOnlyOnce() {
        val source = subject<String>()
        val ioThreads = LinkedBlockingQueue<Thread>()
        source.observeOn(Scheduler.io()).subscribe { ioThreads.put(Thread.currentThread()) }
        // A second observeOn on the same subject throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { source.observeOn(Scheduler.main()) }
        val mainThreads = CopyOnWriteArrayList<Thread>()
        val onMain = subject<String>()
        onMain.observeOn(Scheduler.main()).subscribe { mainThreads += Thread.currentThread() }

        // Both dispatches come from a background thread: the io subscriber runs off the main
        // thread, while main delivery stays queued until the looper is idled.
        Thread { source.dispatchNext("io"); onMain.dispatchNext("main") }.apply { start() }.join()
        assertNotSame(Looper.getMainLooper().thread, ioThreads.poll(5, TimeUnit.SECONDS))
        assertTrue(mainThreads.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper().thread), mainThreads)
        // Dispatching on the test's main thread delivers straight away, without idling the looper.
        onMain.dispatchNext("inline")
        assertEquals(2, mainThreads.size)
    }
}
