/*
 * Gates network diagnostics behind a cloud-configured sampling rate and a daily cap on granted
 * runs. Each emission of the config entity writes the ratio, refresh period and cap into volatile
 * fields. The lazily built NetworkDetector calls back into shouldSample on a pool thread before
 * each asynchronous run. That check counts the runs it grants in SharedPreferences under a key for
 * the current day. The synchronous detect path skips the gate entirely.
 */
package com.heytap.nearx.http.detector

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable2.Scheduler
import com.heytap.nearx.http.detector.utils.SpNameHelper
import com.heytap.nearx.http.detector.config.DetectorEntity
import com.heytap.nearx.http.detector.config.DetectorService
import java.util.Calendar
import java.util.Random
import java.util.concurrent.ExecutorService

/**
 * Network Detector Manager
 */
class DetectorManager private constructor(
        private val context: Context,
        private val productId: String,
        private val cloudConfig: CloudConfigCtrl,
        private val threadPool: ExecutorService
) {
    /**
     * Parts per 100000 of start calls that may run; it stays 0, so no asynchronous run is sampled,
     * until a config value arrives. It is volatile because the main thread writes it and the pool
     * thread reads it inside canStart.
     */
    @Volatile
    private var sampleRatio = 0

    /**
     * Milliseconds of uptime between cloudConfig.refresh calls, used only in the localMode branch
     * of canStart.
     */
    @Volatile
    private var updatePeriod = 10 * 1000

    /**
     * Daily cap on granted asynchronous runs, enforced in shouldSample.
     */
    @Volatile
    private var maxRecordsNum = 1000

    /**
     * Uptime of the last refresh in localMode.
     */
    @Volatile
    private var lastCheckTime = 0L

    private val localMode = false

    /**
     * Declared before init because init reads it, and property initializers and init blocks run in
     * declaration order.
     */
    private val service by lazy {
        cloudConfig.getService(DetectorService::class.java)
    }

    init {
        if (!localMode) {
            service.entitySubject()
                    // 在主线程监听config变化
                    .observeOn(Scheduler.main())
                    .subscribe {
                        // Every emission overwrites all three fields together.
                        maxRecordsNum = it.maxRecordsNum
                        updatePeriod = it.updatePeriod
                        sampleRatio = it.sampleRatio
                    }
        } else {
            lastCheckTime = SystemClock.uptimeMillis()
        }
    }

    private val spConfig by lazy {
        context.getSharedPreferences(SpNameHelper.getSpName(context, productId), Context.MODE_PRIVATE)
    }

    private val detector by lazy {
        // The canStart lambda runs on a threadPool thread, not on the caller of start.
        NetworkDetector(context, threadPool, {
            if (localMode) {
                val entity = service.getEntity()
                if (entity != null && entity.sampleRatio != 0) {
                    sampleRatio = entity.sampleRatio
                    updatePeriod = entity.updatePeriod
                    maxRecordsNum = entity.maxRecordsNum
                }
                // With updatePeriod 10000, refresh is triggered at most once per 10 s of uptime.
                if (SystemClock.uptimeMillis() - lastCheckTime > updatePeriod) {
                    cloudConfig.refresh()
                    lastCheckTime = SystemClock.uptimeMillis()
                }
            }
            shouldSample(sampleRatio, maxRecordsNum)
        })
    }

    private fun shouldSample(sampleRatio: Int, maxRecordsNum: Int): Boolean {
        val cal: Calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January 15 gives "0_15_TAP_DETECT_FIX".
        val key = "${cal.get(Calendar.MONTH)}_${cal.get(Calendar.DATE)}_TAP_DETECT_FIX"
        // The stored value is the number of grants minus one, so -1 means nothing has been granted
        // today.
        val count = spConfig.getInt(key, -1)
        // With maxRecordsNum 1000, the first grant stores 0 and the 1000th stores 999, so every
        // later call that day is refused.
        if (count >= maxRecordsNum - 1) {
            return false
        } else if (count < 0) {
            // Today's key is missing, so clearing drops earlier days' counters and the file holds
            // at most the current day.
            spConfig.edit().clear().apply()
        }
        // 100000 or more grants every call until the cap is reached.
        if (sampleRatio >= 100000) {
            spConfig.edit()?.putInt(key, count + 1)?.apply()
            return true
        } else if (sampleRatio <= 0) {
            return false
        }

        // With sampleRatio 2500, rand values 0 to 2499 grant, which is 2.5% of calls.
        val rand = Random().nextInt(100000)

        return if (rand < sampleRatio) {
            spConfig.edit()?.putInt(key, count + 1)?.apply()
            true
        } else {
            false
        }
    }

    /**
     * 网络诊断同步接口
     */
    fun detect(domain: String, targetList: List<String>): Map<String, String> {
        // Runs on the caller's thread and ignores sampling, the cap and the running flag.
        return detector.detect(domain, targetList)
    }

    /**
     * 网络诊断异步接口
     */
    fun start(domain: String, targetList: List<String>, listener: DetectorListener): Boolean {
        // A true result means only that the task was queued, not that sampling granted the run.
        return detector.start(domain, targetList, listener)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, productId: String, cloudConfig: CloudConfigCtrl, threadPool: ExecutorService) =
                DetectorManager(context, productId, cloudConfig, threadPool)
    }
}
