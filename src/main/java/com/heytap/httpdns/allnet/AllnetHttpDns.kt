/*
 * Resolves host names to lists of IpInfo through one HostSub per host, kept in a concurrent map,
 * and sets each result's InetAddress. lookup passes only when the instance flag and the
 * process-wide switch are on and the host is non-empty and not an IP literal; it then reuses or
 * creates the host's sub, queries it with the config's appId and appSecret, and drops the sub once
 * it reports it is no longer in cache. The companion holds one shared instance, built by create
 * under a class lock with a double check, and forwards to it for lookup, readiness, async lookup
 * on the device executor, and connection results that are fed back to the host's sub.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import android.net.Uri
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.manager.DeviceInfoImpl
import com.heytap.common.util.IpUtil
import com.heytap.common.util.StringUtil
import com.heytap.config.model.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.LookupCallback
import com.heytap.httpdns.ResultRecord
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.ApiEnv as EnvType
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class AllnetHttpDns(
  private val envVariant: DnsEnv,
  private val httpDnsDao: HttpDnsDao,
  private val deviceResource: DeviceResource,
  allnetDnsConfig: AllnetDnsConfig
) {
  private val allnetDnsConfig: AllnetDnsConfig

  /**
   * Taken from deviceResource on first access and kept for the life of the instance.
   */
  private val mAppContext: Context by lazy {
    deviceResource.context.applicationContext
  }
  private val logger: Logger by lazy {
    deviceResource.logger
  }

  private val threadExecutor: ExecutorService by lazy {
    deviceResource.executor
  }
  /**
   * Keyed by host; a sub stays only while it reports isInCache after its last query.
   */
  private val subsByHost = ConcurrentHashMap<String, HostSub>()
  private val enabled: Boolean

  /**
   * 1 only when both the instance flag and sGlobalEnabled are true; enabled with the global switch
   * off gives 0.
   */
  private val isReady: Int
    get() = if (enabled and sGlobalEnabled) 1 else 0

  init {
    this.allnetDnsConfig = allnetDnsConfig

    // require throws IllegalArgumentException, so no instance exists with an empty appId or
    // appSecret.
    require(!allnetDnsConfig.appId.isEmpty()) { "appId cannot be null" }
    require(!allnetDnsConfig.appSecret.isEmpty()) { "appSecret cannot be null" }

    logger.log(
      TAG,
      ("init. appId:" + allnetDnsConfig.appId)
    )
    // Read once here; lookup and lookupAsync use this copy.
    this.enabled = envVariant.isEnabled
  }

  /**
   * Returns null when disabled, for an empty host, with the global switch off, or for an IP
   * literal; otherwise whatever the sub's query returns, which may be null.
   */
  fun lookup(
    host: String,
    url: String,
    isForce: Boolean
  ): List<IpInfo>? {
    if (!this.enabled) {
      return null
    }

    if (host.isEmpty()) {
      logger.log(
        TAG,
        ("ignore empty host. url:" + url)
      )
      return null
    }

    if (!sGlobalEnabled) {
      logger.log(
        TAG,
        ("allnet global disabled. ignore host:" + host)
      )
      return null
    }

    if (IpUtil.isIp(host)) {
      logger.log(TAG, ("ignore ip. host($host)"))
      return null
    }

    var sub: HostSub?
    var ipInfoList: List<IpInfo>? = null
    if (sGlobalEnabled) {
      sub = subsByHost.get(host)
      if (sub != null) {

        logger.log(TAG, ("get exist sub($host)"))
      } else {
        sub = HostSub(host, this.envVariant, this.deviceResource, this.httpDnsDao)
        this.subsByHost.put(host, sub)

        logger.log(TAG, ("create sub($host)"))
      }

      ipInfoList = sub.query(
        url, isForce, this.allnetDnsConfig.appId,
        this.allnetDnsConfig.appSecret
      )

      // A released sub is removed so the next lookup creates a fresh one, while a cached sub stays
      // reachable for onAllnetResult.
      if (!sub.isInCache()) {
        sub.release()
        subsByHost.remove(host)

        logger.log(TAG, ("sub ($host) cache release"))
      } else {
        logger.log(TAG, ("sub($host) still in the cache"))
      }
    }

    if (ipInfoList != null) {
      // Each IpInfo gets its inetAddress set in place; the returned address is not needed here.
      for (ipInfo in ipInfoList) {
        resolveInetAddress(ipInfo)
      }

      if (ipInfoList.size > 0) {
        logger.warn(TAG, ("lookup ext dns " + ipInfoList))
      }
    }

    return ipInfoList
  }

  private fun resolveInetAddress(ipInfo: IpInfo): InetAddress? {
    return try {
      if (IpUtil.isIpv4(ipInfo.ip)) {
        val address = InetAddress.getByAddress(ipInfo.host, IpUtil.ipToBytes(ipInfo.ip))
        ipInfo.inetAddress = address
      } else if (IpUtil.isIpv6(ipInfo.ip)) {
        ipInfo.inetAddress = InetAddress.getByName(ipInfo.ip)
      }
      ipInfo.inetAddress
    } catch (e: UnknownHostException) {
      logger.warn(TAG, ("create inetAddress fail " + ipInfo.ip))
      null
    }
  }

  /**
   * Runs on the instance's executor, scheduled only by lookupAsync.
   */
  private class LookupRunnable(
    private val dns: AllnetHttpDns,
    private val cachedHandler: CachedHandler?,
    private val host: String,
    private val url: String,
    private val callback: LookupCallback
  ) : Runnable {
    override fun run() {
      // Only prepares the cache inputs; the results are not used.
      if (this.cachedHandler != null) {
        AllnetHttpDns.getAppContext(dns)
        StringUtil.normalize(this.callback.getHostName())
      }
      if (AllnetHttpDns.cachedHandler != null) {
        AllnetHttpDns.getAppContext(dns)
        StringUtil.normalize(this.callback.getHostName())
      }
    }
  }

  fun getDeviceResource(): DeviceResource {
    return deviceResource
  }

  companion object {
    private val TAG: String = "AllnetHttpDnsLogic"

    private var region: String? = ""

    val cachedHandler: CachedHandler? = null

    /**
     * Process-wide switch, read by lookup and isReady; starts true.
     */
    private var sGlobalEnabled = true
    /**
     * Set by create, or directly by setInstance; passing null lets the next create build a new
     * one.
     */
    private var instance: AllnetHttpDns? = null

    fun setRegion(region: String) {
      this.region = region
    }

    fun setInstance(instance: AllnetHttpDns?) {
      this.instance = instance
    }

    fun getInstance(): AllnetHttpDns? {
      return this.instance
    }

    /**
     * Null context gives null. The first check skips the lock once an instance exists, and the
     * second stops two threads from both building one; later calls return the existing instance
     * and ignore their own arguments.
     */
    fun create(
      context: Context?, region: String,
      appId: String, appSecret: String,
      executor: ExecutorService
    ): AllnetHttpDns? {
      return if (context == null) {
        null
      } else {
        if (AllnetHttpDns.getInstance() == null) {
          synchronized(AllnetHttpDns::class.java) {
            if (AllnetHttpDns.getInstance() == null) {
              setRegion(region)
              // appId "test" logs at verbose level, any other appId only warnings.
              val logger = if (appId == "test") Logger(LogLevel.LEVEL_VERBOSE) else Logger(
                LogLevel.LEVEL_WARNING
              )
              // The !! below throws NullPointerException if the factory returns null, so no
              // instance is stored.
              val daoDelegate = HttpDnsDao.Factory.create(context, null, "", "")
              val sp = context.getSharedPreferences("allnetHttpDnsInstance", Context.MODE_PRIVATE)
              val deviceResource = DeviceResource(
                context, logger, sp,
                DeviceInfoImpl(context, logger, ""), executor
              )
              val allnetDnsConfig = AllnetDnsConfig(region, appId, appSecret)
              val instance = AllnetHttpDns(
                DnsEnv(EnvType.RELEASE, region.uppercase(Locale.ROOT)),
                daoDelegate!!, deviceResource, allnetDnsConfig
              )

              AllnetHttpDns.setInstance(instance)
            }
          }
          AllnetHttpDns.getInstance()
        } else {
          AllnetHttpDns.getInstance()
        }
      }
    }

    fun isReady(instance: AllnetHttpDns): Int {
      return instance.isReady
    }

    /**
     * The allnet type code while the instance is ready, 0 while it is not, null without one.
     */
    fun hostType(): Int? {
      return instance?.let { if (it.isReady == 1) DnsType.TYPE_HTTP_ALLNET.code else 0 }
    }

    /**
     * Records how a connection to ip went on the ips that the url's host sub holds; nothing is
     * recorded when reportConfig is off or the host has no sub.
     */
    fun onAllnetResult(reportConfig: Boolean, url: String, ip: String, result: ResultRecord) {
      // A url without a host returns before reportConfig is looked at.
      val host = Uri.parse(url).host ?: return
      if (reportConfig) {
        instance?.subsByHost?.get(host)?.onResult(ip, result)
      }
    }

    fun getAppContext(instance: AllnetHttpDns): Context {
      return instance.mAppContext
    }

    fun lookup(
      instance: AllnetHttpDns, host: String,
      url: String, isForce: Boolean
    ): List<IpInfo>? {
      return instance.lookup(host, url, isForce)
    }

    /**
     * Skips scheduling when the instance is disabled or the host is empty; the global switch and
     * IP literals are not checked here.
     */
    fun lookupAsync(
      instance: AllnetHttpDns, cache: CachedHandler?,
      host: String, urlString: String, callback: LookupCallback
    ) {
      if (!instance.enabled || host.isEmpty()) {
        return
      }

      instance.threadExecutor
        .execute(LookupRunnable(instance, cache, host, urlString, callback))
    }
  }
}
