/*
 * Runs update checks for a set of config codes and puts each newer version the server offers in
 * place, on the calling thread. Each requested code is first flagged as updating in the scheduler,
 * and the checker is asked for newer versions. Each offered item is then downloaded in turn and
 * read through LocalConfigLoader. The item's type picks a copy task, which reports to the listener
 * the callback built for that item. requestUpdate does the same work on the Scheduler, sending
 * each config's known version with negatives raised to 0.
 */
package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.observable.UpdateScheduler
import com.heytap.nearx.cloudconfig.observable2.Scheduler
import com.heytap.nearx.cloudconfig.plugin.DatabaseCopyTask
import com.heytap.nearx.cloudconfig.plugin.DirectoryCopyTask
import com.heytap.nearx.cloudconfig.plugin.LocalConfigLoader
import com.heytap.nearx.cloudconfig.plugin.PluginManifestTask
import com.heytap.nearx.net.CloudRequest
import com.heytap.nearx.net.ICloudHttpClient

/**
 * Asks the server for newer versions of configs, then downloads, checks and puts in place each
 * one it offers, one after another; the configs it has nothing newer for keep what they hold.
 */
internal class ConfigsUpdateLogic(
        private val repo: ConfigRepository,
        private val logger: Logger,
        private val scheduler: UpdateScheduler,
        private val client: ICloudHttpClient,
        private val checker: UpdateChecker,
        private val signatureKey: String,
        private val callback: ConfigCallback
) {
    /**
     * Items whose config_code is null still go to the checker but are left out of configIds, so
     * they get no updating flag, failure or no-update notice.
     */
    fun checkUpdate(context: Context, items: List<CheckUpdateConfigItem>) {
        val configIds = items.mapNotNull { it.config_code }
        configIds.forEach { scheduler.getConfigInfo(it).updating = true }
        val response = checker.checkUpdate(items, 0)
        // Any code but exactly 200 fails every requested code with FAIL_REQUEST and returns before
        // the product version is stored.
        if (response.code != SUCCESS) {
            configIds.forEach {
                scheduler.fail(0, it, ConfigStatus.FAIL_REQUEST, IllegalStateException("update check failed with code ${response.code}"))
            }
            return
        }
        response.product_version?.let { repo.productVersion = it }
        // An offered item counts only if it was requested and its version is above the scheduler's
        // known one. A null version reads as -1, so it never beats a known version of -1 or more.
        // With known 3, for example, an offer of 4 is downloaded and an offer of 3 is not.
        val updates = response.item_list.filter {
            it.config_code in configIds && (it.version ?: -1) > scheduler.getConfigInfo(it.config_code!!).version
        }
        // Downloads run one after another here, and the no-update notices for the other codes come
        // only after all of them end.
        updates.forEach { download(it) }
        (configIds - updates.map { it.config_code!! }.toSet()).forEach { scheduler.onNoUpdate(it) }
    }

    /**
     * The flags are set before the background run so callers see the configs as updating at once;
     * checkUpdate sets them again.
     */
    fun requestUpdate(context: Context, configIds: List<String>) {
        configIds.forEach { scheduler.getConfigInfo(it).updating = true }
        Scheduler.execute {
            checkUpdate(context, configIds.map { CheckUpdateConfigItem(it, scheduler.getConfigInfo(it).version.coerceAtLeast(0)) })
        }
    }

    fun onConfigLoaded(configInfo: String) {
        logger.debug("ConfigsUpdateLogic", "loaded config $configInfo")
    }

    /**
     * The listener is built before the request so that every failure path below can report to it.
     */
    private fun download(item: UpdateConfigItem) {
        val listener = callback.buildUpdateRequest(item)
        try {
            // Connect and read time out after 10000 ms each; -1 leaves the write timeout unset, as
            // CloudRequest treats negatives.
            val response = client.sendRequest(CloudRequest.Builder().url(item.url ?: "").setTimeout(10000, 10000, -1).build())
            val body = response.body
            if (!response.isSuccess || body == null) {
                logger.warn("ConfigsUpdateLogic", "download of ${item.config_code} failed with code ${response.code}")
                listener.notifyStatus(ConfigStatus.FAIL_DOWNLOAD)
                return
            }
            val result = LocalConfigLoader(repo, body.inputStream(), signatureKey) { scheduler.getConfigInfo(it) }.load()
            // The loaded data must be valid and name the same config code as the offered item,
            // else it is reported as a signature failure.
            if (!result.isDataValid || result.updateConfig?.configId != item.config_code) {
                listener.notifyStatus(ConfigStatus.FAIL_SIGNATURE)
                return
            }
            // Types other than 1, 2 and 3 run no task.
            when (item.type) {
                1 -> DatabaseCopyTask(repo, result, listener).execute()
                2 -> DirectoryCopyTask(repo, result, listener).execute()
                3 -> PluginManifestTask(repo, result, listener).execute()
            }
        } catch (e: Exception) {
            callback.logError("update of ${item.config_code} failed", e)
            listener.notifyStatus(ConfigStatus.FAIL_DOWNLOAD)
        }
        // Reached only after a task ran, after an unknown type or after an exception; a config
        // still flagged updating then also gets FAIL_TASK.
        if (scheduler.getConfigInfo(item.config_code!!).updating) {
            listener.notifyStatus(ConfigStatus.FAIL_TASK)
        }
    }

    private companion object {
        /**
         * The only status of the check response taken as success.
         */
        const val SUCCESS = 200
    }
}
