/*
 * One parsed server command: its code, version and trailing arguments.
 */
package com.heytap.httpdns.command

data class CommandInfo(val cmd: Int, val version: Long, val args: List<String>?)
