package com.heytap.baselib.database.param

/**
 * The rows to read: a where clause with ? placeholders and their values; no clause reads all rows.
 * selection and selectionArgs are the same under their SQLite names, used when where is null.
 */
data class QueryParam(
    val where: String? = null,
    val whereArgs: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null
)
