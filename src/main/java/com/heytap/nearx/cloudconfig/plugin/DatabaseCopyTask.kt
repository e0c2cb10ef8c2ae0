package com.heytap.nearx.cloudconfig.plugin

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.service.DirConfig
import com.heytap.nearx.cloudconfig.service.Task
import com.heytap.nearx.cloudconfig.task.StatusListener
import java.io.File

/**
 * Puts a database config in place: each line of the payload is a row whose tab-separated values
 * fill data1 to data20 of the table CoreEntity, in the database file of that config version.
 */
class DatabaseCopyTask(
        private val dirConfig: DirConfig,
        private val data: SourceDownResult,
        private val listener: StatusListener?
) : Task {
    override fun execute(): File? {
        val config = data.updateConfig!!
        val temp = File(data.tempConfigFile!!)
        val dbFile = File(dirConfig.filePath(config.configId, config.configVersion, 1))
        return try {
            dbFile.parentFile?.mkdirs()
            // Drops any older file for this version, so CREATE TABLE starts on an empty database.
            dbFile.delete()
            SQLiteDatabase.openOrCreateDatabase(dbFile, null).use { db ->
                db.execSQL("CREATE TABLE CoreEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${(1..20).joinToString { "data$it TEXT" }})")
                // Blank lines are skipped; a row with fewer than 20 values gets empty text in the
                // rest, and extra values are ignored.
                temp.readLines().filter { it.isNotEmpty() }.forEach { line ->
                    val values = line.split("\t")
                    db.insert("CoreEntity", null, ContentValues().apply {
                        (1..20).forEach { put("data$it", values.getOrElse(it - 1) { "" }) }
                    })
                }
            }
            temp.delete()
            listener?.notifyStatus(ConfigStatus.READY, dbFile.path)
            dbFile
        } catch (e: Exception) {
            listener?.onError(e)
            null
        }
    }
}
