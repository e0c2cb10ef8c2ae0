/*
 * Feeds CommandQueue commands as kind, version and arguments, then reads back the kept host
 * commands and the other commands.
 */
package com.heytap.httpdns.command

import org.junit.Assert.assertEquals
import org.junit.Test

class CommandQueueTest {

    private fun CommandQueue.add(vararg commands: CommandInfo) = commands.forEach { addCommand(it) }

    @Test
    fun keepsTheNewestCommandOfEachKind() {
        // 3 at 12 replaces 3 at 11. 1 at 5 is below 10 for host commands and 5 at 20 is not above
        // 20 for the other kind, so both are dropped.
        val queue = CommandQueue(10, 20, "a.com", true)
        queue.add(
            CommandInfo(1, 5, null), CommandInfo(3, 11, null), CommandInfo(3, 12, null),
            CommandInfo(5, 20, null), CommandInfo(5, 21, null), CommandInfo(4, 13, listOf("u", "x", "y"))
        )
        assertEquals(listOf(3 to 12L, 4 to 13L), queue.getCommands().map { it.cmd to it.version })
        assertEquals(listOf(5 to 21L), queue.getOtherCommands().map { it.cmd to it.version })
    }

    @Test
    fun forceLocalDnsBlocksHostCommandsUntilResumed() {
        val queue = CommandQueue(0, 0, "a.com", true)
        // 2 wipes the list; the blocked 1@3 still uses up its version, so its replay after 6 is refused
        queue.add(CommandInfo(3, 1, null), CommandInfo(2, 2, null), CommandInfo(1, 3, null), CommandInfo(5, 1, null))
        queue.add(CommandInfo(6, 4, null), CommandInfo(1, 3, null), CommandInfo(1, 5, null))
        assertEquals(listOf(2, 6, 1), queue.getCommands().map { it.cmd })
        // Kind 5 still lands in the other list while local DNS is forced.
        assertEquals(listOf(5), queue.getOtherCommands().map { it.cmd })
    }
}
