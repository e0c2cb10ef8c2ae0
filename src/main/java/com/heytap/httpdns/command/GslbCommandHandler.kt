/*
 * Applies "TAP-GSLB" server commands per host and builds request headers that report the stored
 * host and global command versions from SharedPreferences. handleGslbHeader splits the header
 * value on ';' and runs handleCommands on the executor, with runningCommands letting only one
 * header per host be handled at a time. handleCommands parses each "cmd,version,args" entry, sorts
 * by version and lets CommandQueue split them into global and host commands using the stored
 * versions and the force-local-DNS flag. Global commands run under a lock; host commands run only
 * for white-listed hosts, and each one that succeeds saves its version, which buildHeaders then
 * reports.
 */
package com.heytap.httpdns.command

import android.content.SharedPreferences
import android.net.Uri
import com.heytap.common.Logger
import com.heytap.config.model.DnsType
import com.heytap.common.util.StringUtil
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsService
import com.heytap.httpdns.env.DeviceResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class GslbCommandHandler(private val httpDnsService: HttpDnsService) {
  private val deviceResource: DeviceResource = httpDnsService.getDnsEngine()
  private val logger: Logger = deviceResource.logger
  private val executor: ExecutorService = deviceResource.executor
  /**
   * Host to the header value being handled; an entry exists while a task runs handleCommands for
   * that host.
   */
  private val runningCommands = ConcurrentHashMap<String, String>()
  private val prefs: SharedPreferences = deviceResource.prefs
  private val lock = Any()

  /**
   * Read fresh from prefs on each access; 0 until command 5 has stored a version.
   */
  private val globalVersion: Long
    get() = prefs.getLong(globalVersionKey, 0)

  /**
   * E.g. host version 3 and global version 7 give TAP-GSLB "3,7"; LOCAL-DNS "1" is added only
   * while command 2 has set this host's flag and command 6 has not cleared it.
   */
  fun buildHeaders(host: String): Map<String, String> {
    val header: MutableMap<String, String> = LinkedHashMap()
    header["TAP-GSLB"] = ""

    header["TAP-GSLB"]= getHostVersion(host).toString() + "," + globalVersion
    val isForceLocalDns = prefs.getBoolean(getForceLocalDnsKey(host), false)
    if (isForceLocalDns) {
      header["LOCAL-DNS"] = "1"
    }

    return header
  }

  fun handleGslbHeader(url: Uri, headerValue: String) {
    val host = url.host ?: ""
    val commands: List<String> = headerValue.split(";")

    if (commands.isEmpty() || host.isEmpty()) {
      logger.log(HTTP_DNS_TAG, "gslb headerValue or host is null or empty ")
      return
    }

    // Only a quick skip; the putIfAbsent inside the task decides which task runs, and only that
    // task removes the entry.
    if (runningCommands.containsKey(host)) {
      logger.log(HTTP_DNS_TAG, (host + " gslb cmd:" + runningCommands.get(host) + " is running"))
      return
    }
    executor.execute {
      val headValue = runningCommands.putIfAbsent(host, headerValue)
      if (headValue == null || headValue.isEmpty()) {
        handleCommands(url, commands)
        runningCommands.remove(host)
      }
    }
  }

  private fun handleCommands(url: Uri, commands: List<String>) {

    // url.host is non-null here because handleGslbHeader returns early when it is null or empty.
    val host = url.host!!
    val isForceLocalDns = prefs.getBoolean(getForceLocalDnsKey(host), false)
    logger.log(HTTP_DNS_TAG, "origin commands is $commands")
    logger.log(
      HTTP_DNS_TAG,
      "forceLocalDns status: " + isForceLocalDns + ", hostVersion:" + getHostVersion(host) + ", global version:" + globalVersion
    )
    val commandQueue = CommandQueue(getHostVersion(host), globalVersion, host, !isForceLocalDns)
    // E.g. "4,12,a.b,x,y" gives cmd 4, version 12, args [a.b, x, y]; trailing empty fields are
    // trimmed and entries with fewer than two fields are dropped; a non-numeric cmd or version
    // throws NumberFormatException and ends the whole task.
    val commandInfos = commands
      .map { commandArgs -> commandArgs.split(",") }
      .map { trimEmpty(it) }
      .filter { it.size >= 2 }
      .map { CommandInfo(it[0].toInt(), it[1].toLong(), it.drop(2)) }
      .sortedWith(VersionComparator())

    for (commandInfo in commandInfos) {
      commandQueue.addCommand(commandInfo)
    }

    // 全局指令
    val globalCommands = commandQueue.getOtherCommands()
    logger.log(HTTP_DNS_TAG, "available global commands is $globalCommands")
    for (commandInfo in globalCommands) {

      logger.log(
        HTTP_DNS_TAG,
        "execute Global Command:" + commandName(commandInfo.cmd) + " info:" + commandInfo
      )

      // Serialises global version writes between tasks running for different hosts.
      synchronized(lock) {
        when (commandInfo.cmd) {
          5 -> {
            // 全局重置 dns list
            if (httpDnsService.checkDnsUnitSwitch()) {
              // The global version only advances when checkDnsUnitSwitch is true; otherwise
              // buildHeaders keeps reporting the old one.
              prefs.edit().putLong(globalVersionKey, commandInfo.version).apply()
            }
          }
        }
      }
    }
    // host指令
    val hostCommands = commandQueue.getCommands()
    logger.log(HTTP_DNS_TAG, "available host commands is $hostCommands")
    for (commandInfo in hostCommands) {
      if (!httpDnsService.isInWhiteList(host)) {
        logger.log(HTTP_DNS_TAG, "ignore host cmd by not in the white list")
        continue
      }
      logger.log(
        HTTP_DNS_TAG,
        "will execute host cmd:" + commandName(commandInfo.cmd) + " info:" + commandInfo
      )
      // A branch that continues leaves the host version unsaved; commands 2 and 6 always fall
      // through and save it.
      when (commandInfo.cmd) {
        1 -> {
          // 重置 host 的 dn list
          if (!httpDnsService.isHostCached(host)) {
            continue
          }
        }

        2 -> {
          // 强制使用本地 dns
          prefs.edit().putBoolean(getForceLocalDnsKey(host), true).apply()
        }

        6 -> {
          // 恢复使用 httpDns
          prefs.edit().putBoolean(getForceLocalDnsKey(host), false).apply()
        }

        4 -> {
          // 设置 直接走该 dns 的 dn
          if (StringUtil.toInt(commandInfo.args?.size) < 3) {
            continue
          }
          if (!httpDnsService.refreshDnsUnit(
              host, StringUtil.normalize(commandInfo.args!![0]),
              (TimeUtil.currentTimeMillis() + 1000 * 60 * 60),
              DnsType.TYPE_HTTP.code.toString()
            )
          ) {
            continue
          }
        }

        3 -> {
          // 重置 host 的 ip list
          if (!httpDnsService.isHostInDnsSet(host)) {
            continue
          }
        }

        else -> {
          // 其它类型
          continue
        }
      }
      // 执行命令成功
      saveHostVersion(prefs, host, commandInfo.version)
    }
  }

  private fun getHostVersion(host: String): Long {
    return prefs.getLong(hostVersionKeyPrefix + host, 0)
  }

  /**
   * Ascending by version; Long.compare avoids the overflow that subtracting two longs could cause.
   */
  private class VersionComparator : Comparator<CommandInfo> {
    override fun compare(cmd1: CommandInfo, cmd2: CommandInfo): Int {
      return java.lang.Long.compare(
        (cmd1.version),
        (cmd2.version)
      )
    }
  }

  companion object CommandNames {
    private const val HTTP_DNS_TAG: String = "Glsb Command Handler"

    private const val execTimeKey: String = "gslb_cmd_ver_global_exec_time"

    // last success 执行 Global 的版本key
    private val globalVersionKey: String = "gslb_cmd_ver_global"

    // 公共前缀 hostVersionKeyPrefix + 'host'
    private val hostVersionKeyPrefix: String = "gslb_cmd_ver_host_"

    private fun getForceLocalDnsKey(host: String): String {
      return "gslb_force_local_dns_$host"
    }

    /**
     * Unknown codes are printed as the number itself, e.g. 7 gives "7".
     */
    fun commandName(cmd: Int): String {
      when (cmd) {
        1 -> return "CMD_RESET_DN_UNIT_SET_1"
        2 -> return "CMD_FORCE_LOCAL_DNS_2"
        3 -> return "CMD_RESET_IP_LIST_3"
        4 -> return "CMD_DIRECT_DN_UNIT_SET_4"
        5 -> return "CMD_RESET_DN_LIST_5"
        6 -> return "CMD_RESUME_HTTP_DNS_6"
      }

      return cmd.toString()
    }

    /**
     * apply updates the in-memory prefs at once, so getHostVersion sees the new value before the
     * disk write completes.
     */
    private fun saveHostVersion(prefs: SharedPreferences, host: String, version: Long) {
      prefs.edit()
        .putLong(hostVersionKeyPrefix + host, version)
        .apply()
    }

    /**
     * Drops only trailing empty strings: ["1","5","",""] gives ["1","5"], ["",""] gives an empty
     * list, and empty fields in between are kept.
     */
    private fun trimEmpty(cmd: List<String>): List<String> {
      val lastIndex = cmd.indexOfLast { str -> str.isNotEmpty() }
      return if (lastIndex >= 0) cmd.take(lastIndex + 1) else emptyList()
    }
  }
}
