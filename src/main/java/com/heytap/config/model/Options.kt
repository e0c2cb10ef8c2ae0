package com.heytap.config.model

/** Options of a request, and extras that need not be strings. */
class Options : LinkedHashMap<String, String>() {
    /**
     * Kept apart from the string entries, so extras never show in getAll.
     */
    private val extras = LinkedHashMap<String, Any?>()

    fun getAll(): Map<String, String> = this

    /**
     * The live map, not a copy.
     */
    fun getExtras(): Map<String, Any?> = extras

    fun putAllExtras(values: Map<String, Any?>) = extras.putAll(values)
}
