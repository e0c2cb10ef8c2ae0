package com.heytap.baselib.database

import android.content.ContentValues

/**
 * Writes to the table of an entity class. A where clause may hold ? placeholders, bound to
 * whereArgs in order.
 */
interface ITapDatabase {

    /**
     * TapDatabase replaces on conflict whichever type is passed, so this is the only value.
     */
    enum class InsertType {
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    /** @return the number of rows deleted */
    fun delete(where: String, clazz: Class<*>, whereArgs: Array<String>? = null): Int

    /** @return the row id of each entity, -1 where it failed */
    fun insert(entities: List<Any>, type: InsertType): List<Long>?

    /** @return the number of rows updated */
    fun update(values: ContentValues, where: String, clazz: Class<*>, whereArgs: Array<String>? = null): Int
}
