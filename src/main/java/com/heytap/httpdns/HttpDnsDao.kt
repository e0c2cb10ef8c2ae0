/*
 * Persists and reads HTTP DNS state in a per-app database through TapDatabase: domain unit sets,
 * white-listed domains, server host lists, IP entries and address records. Each public method
 * reaches the lazily opened database through getDatabase(). Writes run inside a doTransaction
 * callback, either a dedicated transaction class or an inline callback that deletes and inserts
 * rows or updates fail counters. Every method catches any exception, logs a short message and
 * returns an empty or null result instead of throwing. queryAddressInfo combines an AddressInfo
 * row with the IpInfo rows that share its host, DNS type and carrier, and the Factory companion
 * hands out one shared instance.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.config.model.DnsType
import com.heytap.common.util.StringUtil
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * The constructor is private, so instances come only from Factory.create; appIdSuffix decides
 * which database file is used.
 */
class HttpDnsDao private constructor(private val context: Context,
                                     private val logger: HttpDnsLogger?,
                                     private var appIdSuffix: String?) {
    /**
     * Evaluated once, so the file name is fixed on first access: a null or empty suffix gives
     * "net_okhttp_v2.db", and a suffix "abc" gives "net_okhttp_v2_abc.db".
     */
    private val dbName by lazy {
        if (appIdSuffix.isNullOrEmpty()) {
            "net_okhttp_v2.db"
        } else {
            "net_okhttp_v2_$appIdSuffix.db"
        }
    }
    /**
     * The JVM name is changed because the property's default getter would be named getDatabase and
     * clash with the explicit getDatabase() method below.
     */
    @get:JvmName("lazyDatabase")
    private val database: TapDatabase by lazy {
        // Built on first use with schema version 1 and the entity classes handed to DbConfig.
        TapDatabase(context, DbConfig(
                dbName,
                1,
                arrayOf<Class<*>>(DomainUnitEntity::class.java, DomainWhiteEntity::class.java, ServerHostInfo::class.java,
                        IpInfo::class.java, DomainUnitEntity::class.java, AddressInfo::class.java)
        ))
    }

    /**
     * Every DAO method goes through this accessor, so whichever method runs first triggers
     * database creation on its caller's thread, and a failure there is caught by that method's
     * handler.
     */
    private fun getDatabase(): TapDatabase {
        return database
    }

    /**
     * The write itself is delegated to AddressInfoTransaction; any exception is logged and
     * swallowed, so callers get no failure signal.
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            getDatabase().doTransaction(AddressInfoTransaction(addressInfo))
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }

    /**
     * presetHost and aug travel with the list into ServerHostListTransaction, which decides which
     * stored rows the list replaces.
     */
    fun updateServerHostList(presetHost: String, aug: String?, list: List<ServerHostInfo>) {
        try {
            getDatabase().doTransaction(ServerHostListTransaction(presetHost, list, aug))
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "updateServerHostList sqlite error")
        }
    }

    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            getDatabase().doTransaction(WhiteListTransaction(dnList))
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }


    /**
     * Replaces the stored unit set for a host inside one transaction: matching rows are deleted
     * before setInfo is inserted. With an empty aug every row for the host goes, so host "a.com"
     * with aug "" also removes rows stored with aug "x" or "y".
     */
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            getDatabase().doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // single quotes are doubled so the values stay inside the SQL string literals
                    var whereClause = if (StringUtil.toNonNullString(setInfo.aug).isEmpty()) {
                        "host = '" + host?.replace("'", "''") + "'"
                    } else {
                        "host='" + host?.replace("'", "''") + "'" + " and " + "aug='" + setInfo.aug?.replace("'", "''") + "'"
                    }
                    // The number of deleted rows is only logged; an empty delete is not an error
                    // and the insert still runs.
                    val delete = db.delete(whereClause, DomainUnitEntity::class.java)
                    // Replace-on-conflict means a row with the same key that survived the delete
                    // is overwritten instead of making the insert fail.
                    val insertList = db.insert(listOf(setInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    logger?.d("HttpDnsDao", "updateDnUnitSet del $setInfo: $delete and insertRet:${insertList?.firstOrNull()}")
                    // The callback reports success whatever the delete and insert returned.
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "updateDnUnitSet sqlite error")
        }
    }

    /**
     * Only the delete half of updateDnUnitSet, with the same where rules; host and aug are
     * non-null here, so they are escaped directly.
     */
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            getDatabase().doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    var whereClause = if (StringUtil.toNonNullString(aug).isEmpty()) {
                        "host = '" + host.replace("'", "''") + "'"
                    } else {
                        "host='" + host.replace("'", "''") + "'" + " and " + "aug='" + aug.replace("'", "''") + "'"
                    }
                    val delete = db.delete(whereClause, DomainUnitEntity::class.java)
                    logger?.d("HttpDnsDao", "updateDnUnitSet del $host: $delete")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "clearDnUnitSet sqlite error")
        }
    }

    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            getDatabase().doTransaction(IpInfoTransaction(ipList))
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    /**
     * Only failCount, failTime and failMsg change; each entry is matched against an existing row,
     * and an entry with no matching row updates nothing, which shows only in the logged result.
     */
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            getDatabase().doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    for (ipInfo in ipList) {
                        val contentValues = ContentValues()
                        contentValues.put("failCount", ipInfo.failCount)
                        contentValues.put("failTime", ipInfo.failTime)
                        contentValues.put("failMsg", ipInfo.failMsg)
                        // Six columns together identify one row; the text columns have their
                        // single quotes doubled before being embedded.
                        val whereClause = "host = '" + ipInfo.host?.replace("'", "''") + "' AND " +
                                "carrier = '" + ipInfo.carrier?.replace("'", "''") + "' AND " +
                                "dnsType = '" + ipInfo.dnsType + "' AND " +
                                "ip = '" + ipInfo.ip?.replace("'", "''") + "' AND " +
                                "port = '" + ipInfo.port + "' AND " +
                                "dn_unit_set = '" + ipInfo.dnUnitSet?.replace("'", "''") + "'"
                        val result = db.update(contentValues, whereClause, IpInfo::class.java)
                        logger?.d("HttpDnsDao", "updateIpInfo $ipInfo result $result")
                    }
                    // All per-entry updates run in this single callback, and it reports success
                    // even when some of them matched zero rows.
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "updateIpInfo sqlite error")
        }
    }

    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            getDatabase().doTransaction(AddWhiteListTransaction(dnList))
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "addWhiteList sqlite error")
        }
    }

    /**
     * A default QueryParam carries no where clause; a null result and an exception both become an
     * empty list, so callers cannot tell them apart.
     */
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        try {
            val whiteList = getDatabase().query(QueryParam(), DomainWhiteEntity::class.java)
            return whiteList ?: emptyList()
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "getWhiteDomainList sqlite error")
            return emptyList()
        }
    }

    /**
     * Unlike getWhiteDomainList, this returns null on error and passes a null query result through
     * unchanged.
     */
    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            getDatabase().query(QueryParam(), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "queryServerHostList sqlite error")
            null
        }
    }

    /**
     * The host is bound as a "?" argument rather than concatenated into the clause.
     */
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            getDatabase().query(QueryParam(
                    where = "presetHost = ?",
                    whereArgs = arrayOf(host)
            ), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "queryServerListByHost sqlite error")
            null
        }
    }

    /**
     * Helper for queryAddressInfo; the DNS type is matched by the string form of its code.
     */
    private fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        return try {
            getDatabase().query(QueryParam(
                    where = "host = ? AND dnsType = ? AND carrier = ?",
                    whereArgs = arrayOf(host, dnsType.code.toString(), carrier)
            ), IpInfo::class.java)
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "queryIpInfoList sqlite error")
            null
        }
    }

    /**
     * Groups rows by host and carrier joined with no separator, so host "a.com" with carrier "x"
     * lands under key "a.comx".
     */
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        try {
            val ipInfoList = getDatabase().query(QueryParam(
                    where = "dnsType = ?",
                    whereArgs = arrayOf(dnsType.code.toString())
            ), IpInfo::class.java)

            if (ipInfoList != null) {
                val map = mutableMapOf<String, MutableList<IpInfo>>()
                for (ipInfo in ipInfoList) {
                    val key = ipInfo.host + ipInfo.carrier
                    val list = map.getOrPut(key) { mutableListOf() }
                    list.add(ipInfo)
                }
                return map
            }
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "queryIpInfoByType sqlite error")
        }

        // Reached when the query returns null or throws, giving an empty map.
        return emptyMap()
    }

    /**
     * Takes the first matching AddressInfo row and fills its ipList from the IpInfo table.
     */
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        try {
            val addressInfoList = getDatabase().query(QueryParam(
                    where = "host = ? AND dnsType = ? AND carrier = ?",
                    whereArgs = arrayOf(host, dnsType.code.toString(), carrier)
            ), AddressInfo::class.java)
            val addressInfo = addressInfoList?.firstOrNull()
            // Queried even when no address row exists; its result is then discarded.
            val ipInfoList = queryIpInfoList(host, dnsType, carrier)
            addressInfo?.apply {
                // When the IpInfo query fails it returns null, and the address keeps whatever
                // ipList it was loaded with.
                if (ipInfoList != null) {
                    // The list is cleared first so the stored IP entries replace its contents
                    // instead of being appended.
                    ipList.clear()
                    ipList.addAll(ipInfoList)
                }
            }
            return addressInfo
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "queryAddressInfoList sqlite error")
        }

        return null
    }

    /**
     * Returns the unit sets stored for the host under every aug value.
     */
    fun getDomainUnitSet(host: String): List<DomainUnitEntity> {
        return try {
            getDatabase().query(QueryParam(
                    where = "host = ?",
                    whereArgs = arrayOf(host)
            ), DomainUnitEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.d("HttpDnsDao", "getDnUnitSet sqlite error")
            emptyList()
        }
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Double-checked locking on a volatile field: the first caller's context, logger and
     * appIdSuffix are kept, and the arguments of later calls have no effect.
     */
    companion object Factory {
        @Volatile
        private var instance: HttpDnsDao? = null
        fun create(context: Context,
                   logger: HttpDnsLogger?,
                   appId: String?,
                   appIdSuffix: String): HttpDnsDao {
            if (instance == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (instance == null) {
                        instance = HttpDnsDao(context, logger, appIdSuffix)
                    }
                }
            }
            // Nothing in this class clears instance, so it is non-null once the block above has
            // run.
            return instance!!
        }
    }

}
