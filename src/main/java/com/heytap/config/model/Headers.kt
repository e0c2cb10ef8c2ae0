package com.heytap.config.model

/** Headers a request carries besides its own. */
class Headers : LinkedHashMap<String, String>() {
    /**
     * Returns this map itself, not a copy; changes show through.
     */
    fun getAll(): Map<String, String> = this
}
