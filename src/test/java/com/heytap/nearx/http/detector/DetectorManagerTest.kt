/*
 * Runs DetectorManager against a local cloud config server that publishes network_detector for
 * product detect. detect returns a value for every key, and start runs detection on the pool and
 * reports through the listener once sampling allows. A start made while a run is still queued is
 * refused. A NetworkDetector whose sampling check throws is still free for the next start.
 */
package com.heytap.nearx.http.detector

import android.app.Application
import cloudserver.CloudConfigServer
import com.heytap.nearx.cloudconfig.await
import com.heytap.nearx.cloudconfig.testCtrl
import com.heytap.nearx.http.detector.exception.DetectorException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DetectorManagerTest {

    @Test
    fun detectsEachKeyAndStartsOnceAtATimeWithinTheCloudSampling() {
        val server = CloudConfigServer.start()
        System.setProperty("heytap.cloudconfig.url", server.checkUrl)
        // every detection is sampled, one a day at most
        server.publish("detect", "network_detector", 1, 1, "100000\t10000\t1\n".toByteArray())
        val pool = Executors.newSingleThreadExecutor()
        // A single-thread pool lets the test wait for queued runs by submitting an empty task and
        // waiting on it.
        val manager = DetectorManager.create(RuntimeEnvironment.getApplication(), "detect", testCtrl("detect"), pool)
        val keys = NetworkDetector.keys
        assertEquals(keys.toSet(), manager.detect("127.0.0.1", keys).keys)

        val reported = CopyOnWriteArrayList<String>()
        val listener = object : DetectorListener {
            override fun onResult(domain: String, key: String, value: String) {
                reported += key
            }

            override fun onError(domain: String, e: DetectorException) {
                reported += "error"
            }
        }
        // until the cloud config arrives on the main thread, the ratio is 0 and nothing runs
        await {
            // start is retried on each poll, and the empty task waits out any run it queued before
            // results are checked.
            manager.start("127.0.0.1", listOf("NET_TYPE", "NET_PING"), listener)
            pool.submit {}.get()
            reported.isNotEmpty()
        }
        // Asked for NET_TYPE and NET_PING, the listener also gets TIME_TOTAL after them.
        assertEquals(listOf("NET_TYPE", "NET_PING", "TIME_TOTAL"), reported)

        val gate = CountDownLatch(1)
        // Blocking the only pool thread keeps the next run queued, so a second start while it is
        // pending returns false.
        pool.execute { gate.await() }
        assertTrue(manager.start("127.0.0.1", keys, listener))
        assertFalse(manager.start("127.0.0.1", keys, listener))
        gate.countDown()
        pool.submit {}.get(10, TimeUnit.SECONDS)
        // Size stays 3: the start accepted above reported nothing new.
        assertEquals(3, reported.size)

        // a sampling check that throws still frees the detector for the next start
        val failing = NetworkDetector(RuntimeEnvironment.getApplication(), pool) { error("sampling failed") }
        assertTrue(failing.start("127.0.0.1", keys, listener))
        pool.submit {}.get(10, TimeUnit.SECONDS)
        // Once the failing run has finished on the pool, start is accepted again.
        assertTrue(failing.start("127.0.0.1", keys, listener))
        server.stop()
    }
}
