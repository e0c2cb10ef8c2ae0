package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The trace of one config: the version it holds and where, whether an update is under way, and the
 * observers that hear of each status.
 */
class ConfigInfo(val configId: String, val ctrl: CloudConfigCtrl) {
    @Volatile
    var configType = -1
    @Volatile
    var version = -1
    @Volatile
    var path = ""
    /** [ConfigStatus.INIT] until a config is held, then [ConfigStatus.LOCAL] or [ConfigStatus.READY]. */
    @Volatile
    var status = ConfigStatus.INIT
    @Volatile
    var updating = false
    @Volatile
    private var error: Throwable? = null
    @Volatile
    private var updated = false
    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    fun configType(): Int = configType

    fun registerObserver(observer: (Int) -> Unit) {
        // addIfAbsent keeps one registration per observer, so registering twice doesn't double the
        // notifications.
        observers.addIfAbsent(observer)
    }

    fun unregisterObserver(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    fun errorMessage(): String = error?.message ?: "config $configId has no data (status $status)"

    /** True while the status being told comes with a newer version of a config that was held. */
    fun isUpdated(status: Int) = updated && !ConfigStatus.isFailed(status)

    /** Takes the config at [path]; the providers switch to it before the observers hear [status]. */
    fun onLoaded(status: Int, type: Int, version: Int, path: String) {
        // True only when a version was held and the new one is higher: held 2, new 3 gives true;
        // held -1 gives false.
        updated = this.version in 0 until version
        configType = type
        // The providers switch before any field changes, so observers notified below read the new
        // path.
        ctrl.updateProvider(configId, version, path)
        this.version = version
        this.path = path
        this.status = status
        notify(status)
        // Cleared after notify, so isUpdated is true only while this call's observers run.
        updated = false
    }

    fun onFailed(code: Int, e: Throwable) {
        error = e
        notify(code)
    }

    fun notify(status: Int) = observers.forEach { it(status) }

    override fun toString() = "ConfigInfo($configId, type $configType, v$version, status $status, $path)"
}
