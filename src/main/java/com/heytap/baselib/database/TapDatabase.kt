/*
 * Stores entity classes in SQLite tables by reflection. columnsOf picks the stored fields and
 * sqlType gives their column types. onCreate turns these into tables, insert copies field values
 * out through putValue, and query sets them back on new entities through cursorValue; both reads
 * go through read. A version change drops and rebuilds every table, losing its rows. doTransaction
 * hands the callback this same object, so the callback's writes run inside the open transaction.
 */
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.annotation.DbField
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * A SQLite database with one table per entity class, named after the class. Its columns are the
 * class's instance fields of the supported types (strings, numbers, booleans, byte arrays),
 * named after the field or its [DbField]; static and transient fields are left out. Every table
 * has an `_id` key of its own. Entities are read back through their no-argument constructor.
 */
class TapDatabase(context: Context, private val config: DbConfig) :
    SQLiteOpenHelper(context, config.name, null, config.version), ITapDatabase {

    override fun onCreate(db: SQLiteDatabase) {
        config.entities.distinct().forEach { clazz ->
            val columns = columnsOf(clazz).joinToString("") { ", ${columnName(it)} ${sqlType(it.type)}" }
            // Each column text starts with a comma so that it follows the key: fields host: String
            // and ttl: Long give (_id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, ttl INTEGER).
            // Two classes with one simple name share the first one's table.
            db.execSQL("CREATE TABLE IF NOT EXISTS ${tableName(clazz)} (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        config.entities.distinct().forEach { db.execSQL("DROP TABLE IF EXISTS ${tableName(it)}") }
        onCreate(db)
    }

    /**
     * The transaction commits only when the callback returns true. If it returns false or throws,
     * endTransaction rolls it back, and the exception still reaches the caller.
     */
    fun doTransaction(callback: IDbTransactionCallback) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            if (callback.onTransaction(this)) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Each row becomes a fresh entity from the no-argument constructor, made accessible so a
     * private one works too; a class without one throws.
     */
    fun <T> query(param: QueryParam, clazz: Class<T>): List<T>? = read(param, clazz) { cursor ->
        val entity = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        columnsOf(clazz).forEach { field ->
            val index = cursor.getColumnIndex(columnName(field))
            // A column missing from the cursor or holding NULL leaves the field at the value the
            // constructor gave it.
            if (index >= 0 && !cursor.isNull(index)) {
                field.set(entity, cursorValue(cursor, index, field.type))
            }
        }
        entity
    }

    fun queryContent(param: QueryParam, clazz: Class<*>): List<ContentValues>? = read(param, clazz) { cursor ->
        ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) }
    }

    override fun delete(where: String, clazz: Class<*>, whereArgs: Array<String>?): Int =
        writableDatabase.delete(tableName(clazz), where, whereArgs)

    /**
     * type is not read: every row is written with CONFLICT_REPLACE into its own class's table, so
     * one list may mix classes. The result holds one row id per entity, in order.
     */
    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): List<Long>? {
        val db = writableDatabase
        return entities.map { entity ->
            val values = ContentValues()
            // _id is never put and is the only unique column onCreate makes, so replace meets no
            // conflict and each call adds rows.
            columnsOf(entity.javaClass).forEach { putValue(values, columnName(it), it.get(entity)) }
            db.insertWithOnConflict(tableName(entity.javaClass), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    override fun update(values: ContentValues, where: String, clazz: Class<*>, whereArgs: Array<String>?): Int =
        writableDatabase.update(tableName(clazz), values, where, whereArgs)

    /**
     * where wins over selection and whereArgs over selectionArgs, each on its own; all null reads
     * every row. use closes the cursor even if row throws.
     */
    private fun <R> read(param: QueryParam, clazz: Class<*>, row: (Cursor) -> R): List<R> =
        readableDatabase.query(
            tableName(clazz), null, param.where ?: param.selection,
            param.whereArgs ?: param.selectionArgs, null, null, null
        ).use { cursor ->
            val rows = ArrayList<R>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(row(cursor))
            }
            rows
        }

    private companion object {

        fun tableName(clazz: Class<*>): String = clazz.simpleName

        fun columnName(field: Field): String = field.getAnnotation(DbField::class.java)?.name ?: field.name

        /**
         * Goes from the class up through its superclasses to Object, subclass fields first, which
         * is also the column order. Fields of other types, such as a List, are skipped.
         */
        fun columnsOf(clazz: Class<*>): List<Field> =
            generateSequence(clazz) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter {
                    !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) &&
                            !it.isSynthetic && it.name != "_id" && sqlType(it.type) != null
                }
                .onEach { it.isAccessible = true }
                .toList()

        fun sqlType(type: Class<*>): String? = when (type) {
            String::class.java -> "TEXT"
            Int::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaPrimitiveType, Long::class.javaObjectType,
            Short::class.javaPrimitiveType, Short::class.javaObjectType,
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
            Float::class.javaPrimitiveType, Float::class.javaObjectType,
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
            ByteArray::class.java -> "BLOB"
            else -> null
        }

        /**
         * else is reached only for ByteArray, as columnsOf lets no other type through. Byte is
         * read as Int and cut down, so 300 becomes 44.
         */
        fun cursorValue(cursor: Cursor, index: Int, type: Class<*>): Any = when (type) {
            String::class.java -> cursor.getString(index)
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> cursor.getInt(index).toByte()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
            else -> cursor.getBlob(index)
        }

        fun putValue(values: ContentValues, key: String, value: Any?) {
            when (value) {
                null -> values.putNull(key)
                is String -> values.put(key, value)
                is Int -> values.put(key, value)
                is Long -> values.put(key, value)
                is Short -> values.put(key, value)
                is Byte -> values.put(key, value)
                is Boolean -> values.put(key, value)
                is Float -> values.put(key, value)
                is Double -> values.put(key, value)
                is ByteArray -> values.put(key, value)
            }
        }
    }
}
