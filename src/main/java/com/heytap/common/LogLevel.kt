package com.heytap.common

/**
 * Levels of [Logger], lowest first: a logger prints the messages at its level and above.
 */
enum class LogLevel {
    /**
     * Order matters: level checks compare ordinals, and Logger adds the ordinal to Log.VERBOSE.
     */
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING
}
