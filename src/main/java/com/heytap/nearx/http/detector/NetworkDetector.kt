/*
 * Collects network diagnostics named by string keys through one shared mapping, collectValue.
 * detect gathers the requested keys on the caller's thread and returns them as a map. start queues
 * a run on the executor, guarded by a running flag so that only one asynchronous run is in flight.
 * Inside the queued task, canStart is asked before anything is collected. runDetection then
 * streams each result to a ResultReporter, followed by the elapsed total.
 */
package com.heytap.nearx.http.detector

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.heytap.nearx.http.detector.exception.DetectorException
import com.heytap.nearx.http.detector.util.NetworkUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

class NetworkDetector(
        private val context: Context,
        private val threadPool: ExecutorService,
        private val canStart: () -> Boolean
) {

    companion object {
        /**
         * Default key list exposed through keys; results are reported in this order when callers
         * pass it.
         */
        private val detectKeys = listOf<String>(
                "NET_TYPE",
                "NET_CARRIER",
                "WLAN_RSSI",
                "MOBILE_RSSI",
                "MOBILE_ROAMING",
                "NET_PROXY",
                "NET_LOCAL_IP",
                "NET_LOCAL_DNS",
                "NET_PING",
                "NET_TRACE"
        )

        val keys: List<String>
            get() = detectKeys

        /**
         * If no ConnectivityManager is available, only onError is reported and no values are
         * collected. Otherwise each key is reported as soon as it is collected, and a final
         * TIME_TOTAL gives the uptime spent on all keys, e.g. "840 ms".
         */
        fun runDetection(context: Context, domain: String, keys: List<String>, reporter: ResultReporter) {
            val connectivity = NetworkUtils.getConnectivityManager(context)
            if (connectivity != null) {
                val active = NetworkUtils.getActiveNetworkInfo(connectivity)
                val telephony = NetworkUtils.getTelephonyManager(context)
                val wifi = NetworkUtils.getWifiManager(context)

                val total = SystemClock.uptimeMillis()
                for (key in keys) {
                    val result = collectValue(key, domain, connectivity, active, telephony, wifi)
                    reporter.onResult(key, result)
                }
                reporter.onResult("TIME_TOTAL", "${SystemClock.uptimeMillis() - total} ms")
            } else {
                reporter.onError(DetectorException("connectivity is unavailable"))
            }
        }

        /**
         * An unrecognised key yields an empty string rather than an error. WLAN_RSSI joins the raw
         * reading and its level with '#'.
         */
        private fun collectValue(key: String, domain: String, connectivity: ConnectivityManager?, active: NetworkInfo?, telephony: TelephonyManager?, wifi: WifiManager?): String {
            return when (key) {
                "NET_TYPE" -> NetworkUtils.getNetworkTypeCode(active, telephony).toString()
                "NET_CARRIER" -> NetworkUtils.getNetworkName(active, telephony)
                "WLAN_RSSI" -> {
                    val rssi = NetworkUtils.getWifiRssi(wifi)
                    "$rssi#${NetworkUtils.rssiToLevel(rssi)}"
                }
                "MOBILE_RSSI" -> NetworkUtils.getCellSignalInfo(telephony)
                "MOBILE_ROAMING" -> NetworkUtils.isRoaming(active).toString()
                "NET_PROXY" -> NetworkUtils.getProxyAddress()
                "NET_LOCAL_IP" -> NetworkUtils.getLocalIpAddress()
                "NET_LOCAL_DNS" -> NetworkUtils.getDnsServers(connectivity)
                "NET_PING" -> NetworkUtils.ping(domain).toString()
                "NET_TRACE" -> NetworkUtils.tracePing(domain)
                else -> ""
            }
        }
    }

    /**
     * True from a successful claim in start until the queued task finishes or the executor rejects
     * it.
     */
    @Volatile
    private var running = false

    /**
     * 网络诊断同步接口
     */
    fun detect(domain: String, targetList: List<String>): Map<String, String> {
        // The same service lookups as runDetection, but there is no running check and no canStart
        // gate.
        val connectivity = NetworkUtils.getConnectivityManager(context)
        if (connectivity != null) {
            val active = NetworkUtils.getActiveNetworkInfo(connectivity)
            val telephony = NetworkUtils.getTelephonyManager(context)
            val wifi = NetworkUtils.getWifiManager(context)
            return mutableMapOf<String, String>().apply {
                // A key repeated in targetList is collected again, and the later value replaces
                // the earlier one.
                targetList.forEach {
                    put(it, collectValue(it, domain, connectivity, active, telephony, wifi))
                }
            }
        } else {
            // No ConnectivityManager yields an empty map, so callers see no keys at all.
            return emptyMap()
        }
    }

    /**
     * 网络诊断异步接口
     */
    fun start(domain: String, targetList: List<String>, listener: DetectorListener): Boolean {
        // The unlocked volatile read is a fast reject; the check inside synchronized ensures only
        // one concurrent caller flips false to true.
        if (!running) {
            synchronized(this) {
                if (!running) {
                    running = true
                } else {
                    return false
                }
            }
        } else {
            return false
        }
        try {
            // Returns before any detection happens; listener callbacks arrive on a pool thread.
            threadPool.execute {
                try {
                    if (canStart()) {
                        runDetection(context, domain, targetList, ResultReporter(domain, listener))
                    }
                } finally {
                    // Cleared whether or not canStart allowed the run, and also when it throws,
                    // so a declined sample or a failed run still frees the detector.
                    running = false
                }
            }
            return true
        } catch (e: RejectedExecutionException) {
            // The executor refused the task, so the claim is released and a later start can try
            // again.
            running = false
        }
        return false
    }
}
