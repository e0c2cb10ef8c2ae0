package com.heytap.nearx.okhttp.extension

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.trace.AppTraceConfig
import java.util.concurrent.ExecutorService

/**
 * What the app sets for one client of the network library, read by HeyCenterBootstrap. A blank
 * [cloudProductId] leaves cloud config, and what reads it, off.
 *
 * @param cloudArea the area code of the cloud config's devices
 * @param threadPool where the library works; null for HeyCenter's IO pool
 */
data class HeyConfig(
    val context: Context?,
    val cloudProductId: String = "",
    val appId: String = "",
    val apiEnv: ApiEnv = ApiEnv.RELEASE,
    val logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    val logHook: Logger.ILogHook? = null,
    val heyTapId: String? = null,
    val statConfig: StatConfig = StatConfig(),
    val threadPool: ExecutorService? = null,
    val iPv6Config: IPv6Config = IPv6Config(),
    val appTraceConfig: AppTraceConfig = AppTraceConfig(false, 0),
    val httpDnsConfig: DnsConfig = DnsConfig(false),
    val extDnsConf: AllnetDnsConfig = AllnetDnsConfig("", "", ""),
    val defUserAgent: String? = null,
    val unexpectedCallback: IUnexpectedCallback? = null,
    val cloudArea: String = "",
    val channelId: String = "",
    val builderNum: String = "",
    val enableNetDetect: Boolean = false,
    val detectListener: DetectListener? = null
)

/**
 * Whether the library's statistics are kept, and the percentage of cloud config's events passed
 * on.
 */
data class StatConfig(val enable: Boolean = false, val sampleRatio: Int = 0)
