package com.heytap.nearx.cloudconfig.observable

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.update.ConfigDataSource
import com.heytap.nearx.cloudconfig.update.ConfigRepository

/** Keeps the trace of each config and moves it through the statuses of its updates. */
internal class UpdateScheduler(
        private val source: ConfigDataSource,
        private val repo: ConfigRepository,
        private val logger: Logger
) {
    /**
     * Guarded by its own lock: every read and write of the map goes through synchronized(infos).
     */
    private val infos = HashMap<String, ConfigInfo>()

    fun getConfigInfo(configId: String): ConfigInfo = synchronized(infos) {
        // One ConfigInfo per id, made on first ask, so all callers share its observers.
        infos.getOrPut(configId) { ConfigInfo(configId, repo.ctrl) }
    }

    fun getPendingConfigIds(): List<String> = synchronized(infos) {
        infos.values.filter { it.updating }.map { it.configId }
    }

    fun fail(type: Int, configId: String, code: Int, e: Throwable) {
        logger.warn("UpdateScheduler", "config $configId (type $type) failed with $code: $e")
        getConfigInfo(configId).apply { updating = false }.onFailed(code, e)
    }

    /** Takes the newest version of each config found on the device. */
    fun mergeConfigs(configs: List<ConfigData>) {
        // Keeps the highest version per id: v2 and v5 of one id load only v5. The !! holds because
        // groupBy makes no empty groups.
        configs.groupBy { it.configId }.values.map { list -> list.maxByOrNull { it.configVersion }!! }.forEach {
            val info = getConfigInfo(it.configId)
            // A config already held at the same or a newer version is not loaded again.
            if (it.configVersion > info.version) {
                info.onLoaded(ConfigStatus.LOCAL, it.type, it.configVersion, repo.filePath(it.configId, it.configVersion, it.type))
                source.onConfigLoaded(it)
            }
        }
    }

    /** Tells the observers of each config its status again, so they read it anew. */
    fun refresh(configIds: List<String>) {
        configIds.forEach { getConfigInfo(it).run { notify(status) } }
    }

    /** A check found no newer version: the config held stays, or the config is missing. */
    fun onNoUpdate(configId: String) {
        val info = getConfigInfo(configId)
        info.updating = false
        // A version is held, so it stays in use and its observers hear LOCAL again.
        if (info.version >= 0) {
            info.notify(ConfigStatus.LOCAL)
        } else {
            fail(info.configType, configId, ConfigStatus.FAIL_NOT_FOUND, IllegalStateException("config $configId is not on the server"))
        }
    }

    fun onStatus(configId: String, type: Int, version: Int, code: Int, path: String) {
        when {
            ConfigStatus.isSuccess(code) -> {
                // Saved before the trace switches, so the stored record names the version being
                // loaded.
                repo.save(ConfigData(configId, version, type))
                getConfigInfo(configId).apply { updating = false }.onLoaded(code, type, version, path)
            }
            ConfigStatus.isFailed(code) -> fail(type, configId, code, IllegalStateException("config $configId v$version failed with $code"))
            else -> getConfigInfo(configId).notify(code)
        }
    }
}
