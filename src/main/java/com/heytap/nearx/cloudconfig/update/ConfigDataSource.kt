/*
 * Loads configuration data for one product and starts update requests for it. On a background task
 * it unpacks the bundled asset configs into local storage and joins them with the stored configs.
 * It passes the combined list to a caller callback, which can then merge that list into the update
 * scheduler. Update checks and requests go through a lazily built update logic that shares the
 * repository, scheduler and signature key with the asset loader. The class is also that logic's
 * callback: it forwards loaded results, errors and event reports to the shared context.
 */
package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.observable.UpdateScheduler
import com.heytap.nearx.cloudconfig.observable2.Scheduler
import com.heytap.nearx.cloudconfig.plugin.ConfigRegistry
import com.heytap.nearx.cloudconfig.plugin.DatabaseCopyTask
import com.heytap.nearx.cloudconfig.plugin.DirectoryCopyTask
import com.heytap.nearx.cloudconfig.plugin.LocalConfigLoader
import com.heytap.nearx.cloudconfig.plugin.PluginManifestTask
import com.heytap.nearx.cloudconfig.service.CloudConfigContext
import com.heytap.nearx.cloudconfig.service.ConfigSource
import com.heytap.nearx.cloudconfig.task.StatusListener

/**
 * Data Source of Cloud Config, responsible for:
 * 1. load local asset configs as default values.
 * 2. unzip ConfigData into sub-directories.
 * 3. request updates of configs.
 */
internal class ConfigDataSource private constructor(
        private val configManager: CloudConfigContext,
        private val productId: String,
        private val sdkVersion: Int,
        private val updateUrl: String,
        private val localStore: ConfigRepository,
        private val matchConditions: MatchConditions
) : ConfigSource<ConfigData>, ConfigCallback {

    private val logger = configManager.logger
    private var retryInterval = localStore.retryInterval()
    /**
     * Built eagerly and shared by request building, config tracing, failing pending ids, merging
     * loaded configs and the update logic, so all of them see the same pending and known config
     * state.
     */
    private val updateScheduler = UpdateScheduler(this, localStore, logger)

    /**
     * Built on first use by checkUpdate, requestUpdate or onConfigLoaded. The executor and the
     * signature key are read once at that moment and kept for the life of this logic.
     */
    private val configsLogic by lazy {
        val ioExecutor = configManager.ioExecutor()
        val checker = UpdateChecker(ioExecutor, logger, updateUrl, productId, matchConditions)
        ConfigsUpdateLogic(
                localStore,
                logger,
                updateScheduler,
                ioExecutor,
                checker,
                signatureKey,
                this
        )
    }

    /**
     * Evaluated on every access, so each asset load checks the test-environment flag again instead
     * of keeping the first result.
     */
    private val signatureKey: String
        get() = if (configManager.isTestEnv()) {
            TestEnv.cloudConfigSignatureKey()
        } else {
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
        }

    private fun logMessage(any: Any, tag: String) {
        logger.log(tag, any.toString())
    }

    /**
     * copy asset file configs to dir and unzip
     *
     * @param assetConfigs asset source configs
     */
    private fun copyAssetConfigs(
            context: Context,
            assetConfigs: List<String>
    ): List<ConfigData> {
        val sourceConfigs = ArrayList<ConfigData>()
        try {
            // One try block wraps the whole loop. If any asset fails to open or load, the
            // remaining assets are skipped, and the configs gathered before the failure are still
            // returned.
            assetConfigs.forEach { configCode ->
                val downResult = LocalConfigLoader(
                        localStore,
                        context.assets.open(configCode),
                        signatureKey
                ) { traceConfig(it) }.load()
                // Only data that passed validation is copied. Type 1 goes to the database
                // directory, type 2 to a file directory and type 3 to the plugin manifest task;
                // any other type is not copied.
                if (downResult.isDataValid) {
                    when {
                        downResult.updateConfig!!.type == 1 -> {
                            logMessage(
                                    "Local unzip ConfigItem[${downResult.updateConfig?.configInfo}] and copy to database dir: $downResult",
                                    "Asset"
                            )
                            // copy db config to dest dir
                            DatabaseCopyTask(localStore, downResult, null).execute()
                        }
                        downResult.updateConfig!!.type == 2 -> {
                            logMessage(
                                    "Local unzip ConfigItem[${downResult.updateConfig?.configInfo}] and copy to file dir: $downResult",
                                    "Asset"
                            )
                            // copy files config to dest dir
                            DirectoryCopyTask(localStore, downResult, null).execute()
                        }
                        downResult.updateConfig!!.type == 3 -> {
                            logMessage(
                                    "Local unzip ConfigItem[${downResult.updateConfig?.configInfo}] and copy to ZipFile dir: $downResult",
                                    "Asset"
                            )
                            // copy zip file config to dest dir
                            PluginManifestTask(localStore, downResult, null).execute()
                        }
                    }
                    // Added for every valid type, including types that matched no copy branch
                    // above.
                    sourceConfigs += downResult.updateConfig!!
                } else {
                    logMessage(
                            "Local ConfigItem[${downResult.updateConfig?.configInfo}] ," +
                                    "$downResult taskName:LocalSourceCloudTask checkFileFailed"
                            , "Asset")
                }
            }
        } catch (e: Exception) {
            logMessage("copy default assetConfigs failed: $e", "Asset")
            configManager.log(e.message ?: "copy default assetConfigs failed: ", e)
        }
        return sourceConfigs
    }

    /**
     * Loads the configs kept in local storage.
     *
     * @return the stored configs, or an empty list when loading fails
     */
    private fun fetchCloudConfigs(): List<ConfigData> {
        var cleanConfigs: List<ConfigData>
        logMessage("checkout local configFile " + "and do merge when duplicated ..." +
                " processName -> ${matchConditions.processName()}", "DataSource")
        try {
            // If loading throws, an empty list is returned instead, so loadConfigsAsync still
            // delivers the asset configs.
            cleanConfigs = localStore.loadConfigs()
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            configManager.log(e.message ?: "", e)
            cleanConfigs = ArrayList()
        }

        logMessage("clean old cloud config and rest is $cleanConfigs", "DataSource")
        return cleanConfigs
    }

    /**
     * Passed into each LocalConfigLoader as its lookup, so asset loading reads the same config
     * info that the scheduler tracks.
     */
    fun traceConfig(configId: String): ConfigInfo {
        return updateScheduler.getConfigInfo(configId)
    }

    /**
     * The code, type and version of the item are force-unwrapped, so a null in any of them throws
     * a NullPointerException before a listener is created.
     */
    override fun buildUpdateRequest(configItem: UpdateConfigItem): StatusListener {
        return StatusListener.Factory.create(
                sdkVersion,
                configItem.config_code!!,
                configItem.type!!,
                configItem.version!!,
                matchConditions.customParams(),
                matchConditions.extraConditions(),
             configManager,
             updateScheduler,
                { msg -> logMessage(msg, "TASK") })
    }

    /**
     * Every id still pending in the scheduler is failed with code 0 and FAIL_REQUEST. Each failure
     * carries the same exception.
     */
    fun failPendingRequests() {
       updateScheduler.getPendingConfigIds().forEach {
        updateScheduler.fail(
                    0,
                    it,
                    ConfigStatus.FAIL_REQUEST,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    // It is the first time this config been requested | auto trigger it at async thread.
    fun checkUpdate(context: Context, configId: String) {
        // Counts only the rows kept in the local store for this id.
        val local = localStore.countOf(configId) > 0
        // request a config that is neither stored locally nor registered in ConfigRegistry

        if (!local && !ConfigRegistry.instance.isRegistered(configId)) {
            // Runs only when the id is neither stored nor registered. It is sent as a single item
            // with version 0 on a background task, so the caller does not wait for it.
            Scheduler.execute {
                configsLogic.checkUpdate(context, listOf(CheckUpdateConfigItem(configId, 0)))
            }
        }
    }

    override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        configManager.report(context, categoryId, eventId, map)
    }

    fun loadConfigsAsync(context: Context, localConfigs: List<String>, defaultConfigs: List<String>,
                         callback: (List<ConfigData>, () -> Unit) -> Unit) {
        Scheduler.execute {
            val assetConfigs = copyAssetConfigs(context, defaultConfigs)
            // Stored configs come first and asset configs follow, with no duplicates removed. For
            // example, 2 stored configs and 1 asset give a list of 3.
            val configs = fetchCloudConfigs() + assetConfigs
            // The merge into the scheduler happens only when the callback calls the supplied
            // function, so the caller decides whether the merge happens and in what order.
            callback(configs) {
                updateScheduler.mergeConfigs(configs)
            }
        }
    }

    override fun onConfigLoaded(result: ConfigData) {
        configsLogic.onConfigLoaded(result.configInfo)
    }

    fun reportConfigError(configId: String, type: Int, failCode: Int) {
        configManager.reportError(type, configId, failCode)
    }

    override fun logError(msg: String, throwable: Throwable) {
        configManager.log(msg, throwable)
    }

    override fun onLoadFailure(t: Throwable) {
        logMessage("on config Data loaded failure: $t", "DataSourceManager")
    }

    fun refreshConfigs(configList: List<String>) {
        updateScheduler.refresh(configList)
    }

    fun requestUpdate(context: Context, keyList: List<String>): Boolean {
        // Pending ids are added to the requested keys. The method returns false only when both
        // lists are empty. distinct() below removes overlaps, so ["a","b"] plus pending ["b"]
        // requests ["a","b"].
        val configIds = keyList + updateScheduler.getPendingConfigIds()
        if (configIds.isEmpty()) {
            return false
        }
        logMessage("start request update configs $configIds", "Request($productId)")
        configsLogic.requestUpdate(context, configIds.distinct())
        return true
    }

    companion object {
        /**
         * The only way to build an instance, because the constructor is private.
         */
        fun create(configManager: CloudConfigContext, productId: String, sdkVersion: Int, updateUrl: String,
                   localStore: ConfigRepository, matchConditions: MatchConditions) =
                ConfigDataSource(configManager, productId, sdkVersion, updateUrl, localStore, matchConditions)
    }
}
