package com.heytap.nearx.cloudconfig.service

/** Hears of each config that is loaded. */
interface ConfigSource<T> {
    /**
     * UpdateScheduler calls this after a local config is loaded.
     */
    fun onConfigLoaded(result: T)

    fun onLoadFailure(t: Throwable)
}
