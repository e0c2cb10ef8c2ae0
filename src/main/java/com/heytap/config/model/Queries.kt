package com.heytap.config.model

/** Query parameters a request carries besides its own. */
class Queries : LinkedHashMap<String, String>() {
    /**
     * Returns this map itself, not a copy; changes show through.
     */
    fun getAll(): Map<String, String> = this
}
