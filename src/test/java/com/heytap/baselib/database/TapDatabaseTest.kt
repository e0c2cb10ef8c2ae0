/*
 * Walks TapDatabase through one IpInfo table on Robolectric's SQLite: insert, read back as
 * objects, update, delete inside transactions, then read as raw ContentValues. Each assertion
 * depends on the rows the earlier steps left, so the steps must keep their order.
 */
package com.heytap.baselib.database

import android.app.Application
import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
import com.heytap.baselib.database.param.QueryParam
import java.net.InetAddress
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TapDatabaseTest {

    @Test
    fun entitiesGoThroughTheirTable() {
        // an entity listed twice still gets one table
        val db = TapDatabase(RuntimeEnvironment.getApplication(), DbConfig("tap.db", 1, arrayOf(IpInfo::class.java, IpInfo::class.java)))
        fun ip(ip: String) = IpInfo(host = "a.com", dnsType = 1, ttl = 60, carrier = "cmcc", ip = ip, dnUnitSet = "u1")
        val first = ip("10.0.0.1").apply { inetAddress = InetAddress.getLoopbackAddress() }
        // insert gives one result per entity, and counting the positive ones checks that both rows
        // were written without pinning exact row ids.
        assertEquals(2, db.insert(listOf(first, ip("10.0.0.2")), TYPE_INSERT_REPLACE_ON_CONFLICT)!!.count { it > 0 })

        val read = db.query(QueryParam(where = "host = ? AND dnsType = ?", whereArgs = arrayOf("a.com", "1")), IpInfo::class.java)!!
        assertEquals(listOf("10.0.0.1", "10.0.0.2"), read.map { it.ip })
        assertEquals(first.expire, read[0].expire)
        // expire survives the round trip while inetAddress comes back null, so inetAddress is not
        // stored; the list compared above also relies on rows returning in insertion order.
        assertNull(read[0].inetAddress)

        val failed = ContentValues().apply { put("failCount", 2) }
        // Raw SQL uses the column name dn_unit_set, not the property name dnUnitSet.
        assertEquals(1, db.update(failed, "ip = ? AND dn_unit_set = ?", IpInfo::class.java, arrayOf("10.0.0.2", "u1")))

        // a transaction that answers false is rolled back
        db.doTransaction { it.delete("host = ?", IpInfo::class.java, arrayOf("a.com")) < 0 }
        db.doTransaction { it.delete("ip = ?", IpInfo::class.java, arrayOf("10.0.0.1")) == 1 }
        assertEquals(listOf(2), db.query(QueryParam(), IpInfo::class.java)!!.map { it.failCount })

        val content = db.queryContent(QueryParam(selection = "ip = ?", selectionArgs = arrayOf("10.0.0.2")), IpInfo::class.java)!!
        assertEquals("u1", content.single().getAsString("dn_unit_set"))
        db.close()
    }
}
