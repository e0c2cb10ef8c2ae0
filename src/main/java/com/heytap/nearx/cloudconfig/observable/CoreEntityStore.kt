/*
 * Serves CoreEntity rows from a per-config SQLite database, which is opened only while the
 * config's status counts as a database status and its file exists in the app's database directory.
 * The database name is the last segment of configTrace.path. query opens the database lazily if
 * needed, and updateDatabase either switches to a newer file or, on version -1, drops the handle
 * and schedules a fresh download. Both opening paths lock on this instance.
 */
package com.heytap.nearx.cloudconfig.observable

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.bean.isDbStatus
import com.heytap.nearx.cloudconfig.observable2.Scheduler
import java.io.File

/**
 * A storage ensemble for core entity.
 */
class CoreEntityStore constructor(
    private val context: Context,
    private val configTrace: ConfigInfo
) : QueryProvider<CoreEntity> {
    /**
     * Null until a database file is found; only the version -1 branch of updateDatabase sets it
     * back to null.
     */
    private var database: TapDatabase? = null
    /**
     * Only the name is kept, since getDatabasePath resolves it inside the app's database
     * directory: "/a/b/conf.db" gives "conf.db".
     */
    private var databaseName = fileName(configTrace.path)

    init {
        if (isDbStatus(configTrace.status) && databaseName.isNotEmpty()) {
            context.getDatabasePath(databaseName)?.takeIf {
                it.exists()
            }?.let {
                database = TapDatabase(context, DbConfig(databaseName, 1, arrayOf(CoreEntity::class.java)))
            }
        }
    }

    private fun fileName(path: String): String {
        return if (path.isNotEmpty()) File(path).name else ""
    }

    override fun query(queryParams: QueryArgs): List<CoreEntity> {
        if (isDbStatus(configTrace.status)) {
            // Double-checked open: the outer test skips the lock once the database is open, and
            // the inner one stops two racing callers from both creating a TapDatabase.
            if (database == null && databaseName.isNotEmpty() && context.getDatabasePath(databaseName).exists()) {
                synchronized(this) {
                    if (database == null) {
                        database = TapDatabase(context, DbConfig(databaseName, 1, arrayOf(CoreEntity::class.java)))
                    }
                }
            }
            // Equality filters win over LIKE filters; if both are null or empty, an empty
            // QueryParam selects every row.
            val contentValues = database?.queryContent(
                    queryParams.equalArgs?.takeIf { it.isNotEmpty() }?.let {
                        buildQuery("=", it)
                    } ?: queryParams.likeArgs?.takeIf { it.isNotEmpty() }?.let {
                        buildQuery("LIKE", it)
                    } ?: QueryParam(),
                    CoreEntity::class.java
            )

            return if (contentValues.isNullOrEmpty()) {
                listOf()
            } else
                contentValues.map {
                    // Row ids are not read back, so every returned entity carries id 0.
                    CoreEntity(0L,
                            data1 = it.getAsString("data1"),
                            data2 = it.getAsString("data2"),
                            data3 = it.getAsString("data3"),
                            data4 = it.getAsString("data4"),
                            data5 = it.getAsString("data5"),
                            data6 = it.getAsString("data6"),
                            data7 = it.getAsString("data7"),
                            data8 = it.getAsString("data8"),
                            data9 = it.getAsString("data9"),
                            data10 = it.getAsString("data10"),
                            data11 = it.getAsString("data11"),
                            data12 = it.getAsString("data12"),
                            data13 = it.getAsString("data13"),
                            data14 = it.getAsString("data14"),
                            data15 = it.getAsString("data15"),
                            data16 = it.getAsString("data16"),
                            data17 = it.getAsString("data17"),
                            data18 = it.getAsString("data18"),
                            data19 = it.getAsString("data19"),
                            data20 = it.getAsString("data20"))
                }

        } else {
            // This closes any open handle but leaves the field set, and the query returns nothing.
            database?.close()
        }
        return listOf()
    }

    override fun updateDatabase(configId: String, version: Int, path: String) {
        val dbName = fileName(path)
        // Open the new database file when it exists; otherwise a version of -1 releases the current one and requests the config again.
        if (!(dbName.isNotEmpty() && dbName != databaseName &&
                        context.getDatabasePath(dbName)?.takeIf {
                            it.exists()
                        }?.let {
                            // The synchronized block ends in an assignment and so yields Unit,
                            // which is how the condition above recognises a completed switch.
                            databaseName = dbName
                            synchronized(this) {
                                database?.close()
                                database = TapDatabase(context, DbConfig(dbName, 1, arrayOf(CoreEntity::class.java)))
                            }
                        } == Unit)) {

            // Reached when the path is empty, names the current file, or points to a missing file;
            // only version -1 acts here.
            when (version) {
                -1 -> {
                    database?.close()
                    database = null
                    Scheduler.execute(Runnable {
                        configTrace.ctrl.downloadConfig(configId, 1, File(path))
                    })
                }
            }

        }
        // Runs on every path, so configTrace holds the latest version and path even when nothing
        // was opened.
        if (configTrace.version != version || configTrace.path != path) {
            configTrace.version = version
            configTrace.path = path
        }
    }

    private fun buildQuery(operator: String, queryArgs: Map<String, String>): QueryParam {
        // With {a=x, b=y} and "=", this gives "a = ? and b = ?" with args [x, y]; LIKE wraps each
        // value as %x% for substring matches. Callers never pass an empty map, which would give "
        // = ?".
        val selection = queryArgs.keys.joinToString(separator = " $operator ? and ", transform = { it }) + " $operator ?"
        return if (operator == "LIKE") {
            QueryParam(selection = selection,
                    selectionArgs = queryArgs.values.map { "%$it%" }.toTypedArray())
        } else {
            QueryParam(selection = selection,
                    selectionArgs = queryArgs.values.toTypedArray())

        }
    }
}
