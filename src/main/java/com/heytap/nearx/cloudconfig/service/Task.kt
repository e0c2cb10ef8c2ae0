package com.heytap.nearx.cloudconfig.service

/** Puts a loaded config package in place. */
interface Task {
    /**
     * The shown tasks return the file put in place, or null when they failed.
     */
    fun execute(): Any?
}
