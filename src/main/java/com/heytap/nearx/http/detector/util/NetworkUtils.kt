/*
 * Gathers the measurements of a network detection. Some read the device's system managers, which
 * callers fetch first and pass in. Others probe the network itself by name lookup, by echo or with
 * the ping tool. Most readers handle a null manager or missing data by returning an empty string,
 * 0, false or -127 instead of throwing. The ping-based probes turn failures into "unreachable" or
 * an empty trace.
 */
package com.heytap.nearx.http.detector.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit

/** The measurements of a network detection, from the device's managers and from the network itself. */
@Suppress("DEPRECATION")
object NetworkUtils {
    /**
     * Used by ping as the reachability timeout and, doubled, by tracePing as the wait for each
     * ping process.
     */
    private const val PING_TIMEOUT = 1000
    /**
     * At most 30 TTLs are probed, so a trace holds at most 30 hops.
     */
    private const val MAX_HOPS = 30
    /**
     * Captures the dotted address after "From" or "from" in ping's output.
     */
    private val HOP = Regex("[Ff]rom ([0-9.]+)")

    fun getConnectivityManager(context: Context) = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun getActiveNetworkInfo(connectivity: ConnectivityManager): NetworkInfo? = connectivity.activeNetworkInfo

    fun getTelephonyManager(context: Context) = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /**
     * The Wi-Fi manager comes from the application context so that it is not tied to an activity.
     */
    fun getWifiManager(context: Context) = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    /** 0 no network, 1 Wi-Fi, 2 to 5 a mobile network of that generation, 9 any other network. */
    fun getNetworkTypeCode(active: NetworkInfo?, telephony: TelephonyManager?): Int {
        // A network that is not connected counts as none.
        if (active == null || !active.isConnected) return 0
        if (active.type == ConnectivityManager.TYPE_WIFI) return 1
        if (active.type != ConnectivityManager.TYPE_MOBILE) return 9
        // The listed 2G subtypes give 2, LTE gives 4 and NR gives 5; every other subtype, unknown
        // ones included, falls to 3, e.g. NETWORK_TYPE_HSPA gives 3.
        return when (active.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 2
            TelephonyManager.NETWORK_TYPE_LTE -> 4
            TelephonyManager.NETWORK_TYPE_NR -> 5
            else -> 3
        }
    }

    /** The carrier of a mobile network, else the network's type name. */
    fun getNetworkName(active: NetworkInfo?, telephony: TelephonyManager?): String = when {
        active == null -> ""
        // For a mobile network the carrier name comes from telephony, and it is empty when
        // telephony is null.
        active.type == ConnectivityManager.TYPE_MOBILE -> telephony?.networkOperatorName.orEmpty()
        else -> active.typeName.orEmpty()
    }

    /**
     * Gives -127 when there is no Wi-Fi manager or no connection info.
     */
    fun getWifiRssi(wifi: WifiManager?): Int = wifi?.connectionInfo?.rssi ?: -127

    /**
     * Maps the RSSI onto five levels, 0 to 4.
     */
    fun rssiToLevel(rssi: Int): Int = WifiManager.calculateSignalLevel(rssi, 5)

    /**
     * TelephonyManager.signalStrength needs API 28, so earlier systems give an empty string.
     */
    fun getCellSignalInfo(telephony: TelephonyManager?): String =
            if (Build.VERSION.SDK_INT >= 28) telephony?.signalStrength?.level?.toString().orEmpty() else ""

    fun isRoaming(active: NetworkInfo?): Boolean = active?.isRoaming ?: false

    /**
     * Gives "host:port" from the JVM proxy properties, or empty when no proxy host is set.
     */
    fun getProxyAddress(): String = System.getProperty("http.proxyHost")?.let { "$it:${System.getProperty("http.proxyPort")}" }.orEmpty()

    /**
     * Gives the first non-loopback IPv4 address over all interfaces, or empty if there is none;
     * IPv6 addresses are skipped.
     */
    fun getLocalIpAddress(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress.orEmpty()

    fun getDnsServers(connectivity: ConnectivityManager?): String {
        // activeNetwork and getLinkProperties need API 23, so older systems give an empty string.
        if (connectivity == null || Build.VERSION.SDK_INT < 23) return ""
        return connectivity.getLinkProperties(connectivity.activeNetwork)?.dnsServers.orEmpty()
                .joinToString(",") { it.hostAddress.orEmpty() }
    }

    /** The time an echo to [domain] took, or "unreachable". */
    fun ping(domain: String): Any {
        // The elapsed time covers the name lookup as well as the echo, since both run after start
        // is taken.
        val start = SystemClock.elapsedRealtime()
        return try {
            // isReachable waits up to PING_TIMEOUT ms; a failed lookup or any other exception also
            // reads as unreachable.
            if (InetAddress.getByName(domain).isReachable(PING_TIMEOUT)) "${SystemClock.elapsedRealtime() - start}ms" else "unreachable"
        } catch (e: Exception) {
            "unreachable"
        }
    }

    /** The hops to [domain], as "ttl:address" with "*" for no answer, found by the ping tool; "" without it. */
    fun tracePing(domain: String): String {
        val hops = ArrayList<String>()
        // Each TTL sends one ping with a one-second wait, and the trace grows one hop per TTL.
        for (ttl in 1..MAX_HOPS) {
            val output = try {
                // Error output is merged in so that messages from intermediate hops land in the
                // same text.
                val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", "$ttl", domain).redirectErrorStream(true).start()
                val text = process.inputStream.bufferedReader().readText()
                // readText blocks until the process closes its output, so this wait only bounds
                // the exit after that.
                process.waitFor(PING_TIMEOUT * 2L, TimeUnit.MILLISECONDS)
                text
            } catch (e: Exception) {
                // A ping that cannot run, e.g. with no ping tool, drops the hops found so far and
                // returns an empty string.
                return ""
            }
            val hop = HOP.find(output)?.groupValues?.get(1) ?: "*"
            hops += "$ttl:$hop"
            if (hop != "*" && !output.contains("exceeded", true)) break
        }
        return hops.joinToString(",")
    }
}
