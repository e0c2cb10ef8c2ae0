package com.heytap.httpdns.command

/**
 * Any value other than 5, known or not, gives false.
 */
object CommandType {

    /** The global reset (5) is the one command not bound to a host. */
    fun isSpecialCommand(cmd: Int): Boolean = cmd == 5
}
