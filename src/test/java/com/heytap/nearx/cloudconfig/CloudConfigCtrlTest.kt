/*
 * Runs cloud config control objects from testCtrl against a CloudConfigServer that each test
 * starts and names in the cloud config URL property. One test follows a detector config from its
 * first delivery through a published new version. The other reads shipped db, file and plugin
 * configs through service interfaces, then sees a published db row replace the shipped one.
 */
package com.heytap.nearx.cloudconfig

import android.app.Application
import cloudserver.CloudConfigServer
import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.http.detector.config.DetectorEntity
import com.heytap.nearx.http.detector.config.DetectorService
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.heytap.nearx.cloudconfig.annotation.Config as CloudConfig

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudConfigCtrlTest {
    private lateinit var server: CloudConfigServer

    /**
     * Row columns fill fields by index, so the row downloaded, 2 sets name and then version.
     */
    class Sample {
        @Column(index = 1)
        var name = ""

        @Column(index = 2)
        var version = 0
    }

    /**
     * Each interface declares one config id, and its method's return type is the form the test
     * reads it in: one entity, a file list or a file array.
     */
    @CloudConfig("cloud_sample_db", 1)
    interface SampleDb {
        fun entity(): Sample?
    }

    @CloudConfig("cloud_sample_files", 2)
    interface SampleFiles {
        fun files(): List<File>
    }

    @CloudConfig("cloud_sample_plugin", 3)
    interface SamplePlugin {
        fun plugin(): Array<File>?
    }

    @Before
    fun startServer() {
        server = CloudConfigServer.start()
        System.setProperty("heytap.cloudconfig.url", server.checkUrl)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun downloadsStoresAndDeliversEachNewVersion() {
        val ctrl = testCtrl("demo")
        val seen = LinkedBlockingQueue<DetectorEntity>()
        ctrl.getService(DetectorService::class.java).entitySubject().subscribe { seen.put(it) }
        val first = seen.poll(20, TimeUnit.SECONDS)!!
        assertEquals(listOf(100000, 10000, 1000), listOf(first.sampleRatio, first.updatePeriod, first.maxRecordsNum))
        val stored = ctrl.getConfigInfo("network_detector")
        // Only the parent of getDatabasePath is used, so the stored file must lie in the app's
        // database directory.
        assertTrue(File(stored.path).exists() && stored.path.startsWith(File(ctrl.context.getDatabasePath("x").parent!!).path))

        server.publish("demo", "network_detector", 1, 2, "50\t20000\t7\n".toByteArray())
        ctrl.notifyProductUpdated(2)
        // poll returns null after 20 seconds, which ends the sequence so first throws instead of
        // waiting forever; older deliveries are skipped.
        val second = generateSequence { seen.poll(20, TimeUnit.SECONDS) }.first { it.sampleRatio != 100000 }
        assertEquals(listOf(50, 20000, 7), listOf(second.sampleRatio, second.updatePeriod, second.maxRecordsNum))
        assertEquals(50, ctrl.getService(DetectorService::class.java).getEntity()!!.sampleRatio)
        // Two checks for demo: one at start-up and one after notifyProductUpdated.
        assertEquals(2, server.checkRequests("demo"))
    }

    @Test
    fun shippedConfigsServeUntilANewerOneArrives() {
        val ctrl = testCtrl("shipped", SampleDb::class.java, SampleFiles::class.java, SamplePlugin::class.java)
        await { ctrl.isInitialized() && !ctrl.isUpdating() }
        val db = ctrl.getService(SampleDb::class.java)
        assertEquals("shipped", db.entity()!!.name)
        assertEquals("hello from the shipped files config\n", ctrl.getService(SampleFiles::class.java).files().single().readText())
        assertEquals(listOf("TapManifest", "plugin.txt"), ctrl.getService(SamplePlugin::class.java).plugin()!!.map { it.name }.sorted())

        server.publish("shipped", "cloud_sample_db", 1, 2, "downloaded\t2\n".toByteArray())
        ctrl.refresh()
        // The db proxy fetched before refresh returns the new row, so services need not be fetched
        // again.
        await { db.entity()?.version == 2 }
        assertEquals("downloaded", db.entity()!!.name)
    }
}
