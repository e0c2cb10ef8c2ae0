/*
 * Gunzips a downloaded plugin package into a temporary file, unpacks it into a directory for the
 * config, then reads the TapManifest entry there and checks the MD5 of every other file against
 * the manifest's plugin list. execute and getManifest both lead to loadManifest, which runs
 * unpackPlugin first. The listener gets status updates (UNZIP, FAIL_MD5, VERIFIED, READY) and
 * errors along the way. The extracting flag is set in unpackPlugin and cleared in loadManifest
 * only after a verified, non-empty result. Failed checks return an empty TapManifest.
 */
package com.heytap.nearx.cloudconfig.plugin

import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.service.DirConfig
import com.heytap.nearx.cloudconfig.service.Task
import com.heytap.nearx.cloudconfig.task.StatusListener
import com.heytap.nearx.cloudconfig.util.ErrorUtils
import java.io.File
import java.io.FileFilter
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source

/**
 * @Description: 解压插件包，并按 TapManifest 校验插件文件
 *
 */
class PluginManifestTask(
        private val dirConfig: DirConfig,
        private val data: SourceDownResult,
        private val listener: StatusListener?
) : Task {

    /**
     * Claimed by compareAndSet in unpackPlugin and reset only when verification yields plugins, so
     * after a failed check it stays true for the next call.
     */
    private val extracting = AtomicBoolean(false)

    /**
     * getManifest goes through this helper, which calls execute again, so both entry points unpack
     * and verify anew.
     */
    private val logic by lazy { LogicImpl(this) }

    /**
     * Asserted non-null, so the first call to unpackPlugin fails if updateConfig is null.
     */
    private val configItem: ConfigData by lazy { this.data.updateConfig!! }

    override fun execute(): TapManifest = loadManifest()

    fun getManifest(): TapManifest = logic.load()

    private fun unpackPlugin(result: SourceDownResult): File {

        // Holds the gunzipped archive before it is unpacked into tapManifestDir.
        val file = File(dirConfig.filePath(configItem.configId + "_plugin_temp", configItem.configVersion,
                2))
        val tapManifestDir =
                File(dirConfig.filePath(configItem.configId, configItem.configVersion,
                        3))
        if (!tapManifestDir.exists()) {
            tapManifestDir.mkdirs()
        }
        if (result.isDataValid) {
            listener?.notifyStatus(ConfigStatus.UNZIP)

            // If the flag was already claimed and the temp archive is still there, the new
            // download is discarded and the temp file, not a directory, is returned, so
            // loadManifest ends with an empty manifest.
            if (!extracting.compareAndSet(false, true) && file.exists()) {
                File(result.tempConfigFile).apply {
                    if (exists()) {
                        delete()
                    }
                }
                return file
            }

            try {
                val sink = file.sink().buffer()
                val gzipSource = GzipSource(File(result.tempConfigFile!!).source())
                sink.writeAll(gzipSource)
                sink.run {
                    flush()
                    close()
                }
                gzipSource.close()

                // The downloaded gzip is removed once decompressed. The intermediate archive is
                // deleted only when unzip reports success.
                File(result.tempConfigFile).delete()
                val pass = ErrorUtils.unzip(file, tapManifestDir, listener)
                if (pass) {
                    file.delete()
                }
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
        // Returned even when data is invalid or extraction threw, so the manifest is then read
        // from whatever the directory already holds.
        return tapManifestDir
    }

    private fun loadManifest(): TapManifest {

        val tapManifestDir = unpackPlugin(data)
        var result: TapManifest = TapManifest()
        val authInfo = ArrayList<String>()
        if (tapManifestDir.exists() && tapManifestDir.isDirectory) {
            // Only an entry named exactly TapManifest counts. If it is missing or unreadable,
            // content is null and the default empty manifest remains.
            val content = tapManifestDir.listFiles(FileFilter { it.name == "TapManifest" })?.firstOrNull()?.let {
                if (it.canRead()) it.readBytes() else null
            }

            if (content?.isNotEmpty() == true) {
                result = TapManifest.ADAPTER.decode(content)
            }

            if (result.pluginList.isNotEmpty() == true) {
                // 任一插件缺少 MD5 时，不再校验插件文件
                var md5Missing = false
                for (pluginInfo in result.pluginList) {
                    if (pluginInfo.md5.isNullOrEmpty()) {
                        listener?.onError(RuntimeException("TapManifest中${pluginInfo.pluginName}插件文件MD5值为空...请检查TapManifest文件!"))
                        result = TapManifest()
                        md5Missing = true
                        break
                    }
                    // Collects the expected hashes. Each file below may match any plugin's hash,
                    // not one tied to its own name.
                    authInfo.add(pluginInfo.md5.toString())
                }

                val listFiles = if (md5Missing) null else tapManifestDir.listFiles()
                        ?.filter { it.name != "TapManifest" }
                if (listFiles != null) {
                    for (file in listFiles) {
                        val source = file.source()
                        // okio's hex() is lowercase, so manifest MD5 values must be lowercase hex
                        // to match.
                        val md5Result = source.buffer().readByteString().md5().hex()
                        source.close()
                        // The first mismatching file stops the check and replaces the result with
                        // an empty manifest.
                        if (!authInfo.contains(md5Result)) {
                            listener?.notifyStatus(ConfigStatus.FAIL_MD5)
                            listener?.onError(RuntimeException("${file.name}文件MD5值校验失败，${file.name} MD5：$md5Result PluginInfo MD5：$authInfo ...请检查插件文件！"))
                            result = TapManifest()
                            break
                        }
                    }
                }
            } else {

                result = TapManifest()

            }
        } else {

            result = TapManifest()
        }
        // READY, with the directory path, is reported only for a non-empty verified result in a
        // readable directory.
        if (result.pluginList.isNotEmpty() && tapManifestDir.exists()) {
            listener?.notifyStatus(ConfigStatus.VERIFIED)
            try {
                tapManifestDir.setWritable(true)
                extracting.set(false)
                if (tapManifestDir.canRead()) {
                    listener?.notifyStatus(ConfigStatus.READY, tapManifestDir.absolutePath)
                }
            } catch (ignore: SQLException) {

                listener?.onError(ignore)
            }
        }
        return result
    }

    private class LogicImpl(private val task: PluginManifestTask) {
        fun load(): TapManifest = task.execute()
    }
}
