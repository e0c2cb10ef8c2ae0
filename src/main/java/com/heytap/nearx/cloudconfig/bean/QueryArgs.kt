package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * The arguments of one query for entities of [entityType]: columns that must equal a value, columns
 * that must contain one, and the value given when nothing matches.
 */
class QueryArgs(val entityType: Type) {
    val equalArgs: MutableMap<String, String> = mutableMapOf()
    val likeArgs: MutableMap<String, String> = mutableMapOf()
    var defaultValue: Any? = null

    /**
     * queryParams gives the equal map and resultParams the like map, the same objects, not copies.
     */
    fun queryParams(): MutableMap<String, String> = equalArgs

    fun resultParams(): MutableMap<String, String> = likeArgs

    fun defaultValue(): Any? = defaultValue
}
