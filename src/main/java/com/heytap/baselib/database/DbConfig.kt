package com.heytap.baselib.database

/** A database file, its schema version and the entity classes it has a table for. */
class DbConfig(val name: String, val version: Int, val entities: Array<out Class<*>>)
