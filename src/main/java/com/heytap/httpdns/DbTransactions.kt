package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * Replaces the stored address of a host, type and carrier, and its ips, with addressInfo.
 */
class AddressInfoTransaction(private val addressInfo: AddressInfo) : IDbTransactionCallback {
    /**
     * Both deletes run before the insert, so no stale address or ip of this host, type and carrier
     * survives.
     */
    override fun onTransaction(db: ITapDatabase): Boolean {
        val where = "host = ? AND dnsType = ? AND carrier = ?"
        val args = arrayOf(addressInfo.host, addressInfo.dnsType.toString(), addressInfo.carrier)
        db.delete(where, AddressInfo::class.java, args)
        db.delete(where, IpInfo::class.java, args)
        // One list for both tables: insert stores each element in the table of its own class.
        db.insert(listOf(addressInfo) + addressInfo.ipList, TYPE_INSERT_REPLACE_ON_CONFLICT)
        // Returning true commits the deletes and the insert together.
        return true
    }
}

/**
 * Replaces the server hosts stored for presetHost (and aug, when one is given) with list.
 */
class ServerHostListTransaction(
    private val presetHost: String,
    private val list: List<ServerHostInfo>,
    private val aug: String?
) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // Without an aug, every server host of presetHost is removed, whatever its aug.
        if (aug.isNullOrEmpty()) {
            db.delete("presetHost = ?", ServerHostInfo::class.java, arrayOf(presetHost))
        } else {
            db.delete("presetHost = ? AND aug = ?", ServerHostInfo::class.java, arrayOf(presetHost, aug))
        }
        db.insert(list, TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }
}

/**
 * Replaces the whole white list with list.
 */
class WhiteListTransaction(private val list: List<DomainWhiteEntity>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // "1" matches every row, so the table is emptied before the insert.
        db.delete("1", DomainWhiteEntity::class.java)
        db.insert(list, TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }
}

/**
 * Adds the hosts of list to the white list, each once.
 */
class AddWhiteListTransaction(private val list: List<DomainWhiteEntity>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        // Deleting each host first keeps it from being stored twice.
        list.forEach { db.delete("host = ?", DomainWhiteEntity::class.java, arrayOf(it.host)) }
        db.insert(list, TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }
}

/**
 * Stores each ip of list in place of the row with the same host, carrier, type, ip, port and unit
 * set.
 */
class IpInfoTransaction(private val list: List<IpInfo>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        list.forEach {
            // whereArgs holds no nulls, so a null unit set is bound as "".
            db.delete(
                "host = ? AND carrier = ? AND dnsType = ? AND ip = ? AND port = ? AND dn_unit_set = ?",
                IpInfo::class.java,
                arrayOf(it.host, it.carrier, it.dnsType.toString(), it.ip, it.port.toString(), it.dnUnitSet.orEmpty())
            )
        }
        db.insert(list, TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }
}
