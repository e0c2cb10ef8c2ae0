/*
 * Runs PluginManifestTask on a gzipped zip that holds a TapManifest and one plugin file, and
 * checks that the file is kept only when its bytes match the md5 listed in the manifest. load
 * builds the archive, writes it to a temp file and runs the task with a DirConfig that names
 * output folders configId_type_version. The listener collects the status codes and errors the task
 * reports, and load clears them before each run.
 */
package com.heytap.nearx.cloudconfig.plugin

import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.service.DirConfig
import com.heytap.nearx.cloudconfig.task.StatusListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PluginManifestTaskTest {
    private val dir = Files.createTempDirectory("plugin").toFile()
    private val statuses = ArrayList<Int>()
    private val errors = ArrayList<Throwable>()
    /**
     * Records each reported code and error; the overload with a path records only the code.
     */
    private val listener = object : StatusListener {
        override fun notifyStatus(code: Int) {
            statuses += code
        }

        override fun notifyStatus(code: Int, path: String) = notifyStatus(code)

        override fun onError(e: Throwable) {
            errors += e
        }
    }

    /** Unpacks a gzipped zip of a.txt and a TapManifest listing it with [md5]. */
    private fun load(configId: String, md5: String?): TapManifest {
        val zip = ByteArrayOutputStream()
        // The zip stream writes into a gzip stream, so the file is gzip around zip; use closes
        // both so every trailer is written before the bytes are read.
        ZipOutputStream(GZIPOutputStream(zip)).use { out ->
            out.putNextEntry(ZipEntry("TapManifest"))
            out.write(TapManifest.ADAPTER.encode(TapManifest(listOf(PluginInfo("a.txt", md5)))))
            out.putNextEntry(ZipEntry("a.txt"))
            out.write("plugin a".toByteArray())
        }
        val temp = File(dir, "$configId.tmp").apply { writeBytes(zip.toByteArray()) }
        val dirConfig = object : DirConfig {
            override fun filePath(configId: String, version: Int, type: Int) = File(dir, "${configId}_${type}_$version").path
        }
        statuses.clear()
        errors.clear()
        // With this ConfigData the folder for "good" comes out as good_3_1, as checked below.
        return PluginManifestTask(dirConfig, SourceDownResult(true, temp.path, ConfigData(configId, 1, 3)), listener).execute()
    }

    @Test
    fun filesMustMatchTheirManifestMd5() {
        val manifest = load("good", "plugin a".encodeUtf8().md5().hex())
        assertEquals("a.txt", manifest.pluginList.single().pluginName)
        // A matching digest gives statuses 2, 3, 4 and the file unpacked into the product folder.
        assertEquals(listOf(2, 3, 4), statuses)
        assertTrue(File(dir, "good_3_1/a.txt").exists())

        // A 32-digit hex digest that doesn't match the file empties the plugin list, and reporting
        // stops after 2 with -6.
        assertTrue(load("changed", "00".repeat(16)).pluginList.isEmpty())
        assertEquals(listOf(2, -6), statuses)

        // A null md5 also empties the list and is reported once through onError.
        assertTrue(load("unsigned", null).pluginList.isEmpty())
        assertEquals(1, errors.size)
    }
}
