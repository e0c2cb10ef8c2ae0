/*
 * Filters incoming commands by version and keeps the accepted ones in two lists. addCommand first
 * checks the version against the last accepted version of the same kind (special or general), then
 * acts by command number. Command 2 clears the list and blocks commands 1, 3 and 4 until command 6
 * arrives. Command 5 goes to a separate list.
 */
package com.heytap.httpdns.command

class CommandQueue(
    private var lastGeneralTime: Long,
    private var lastSpecialTime: Long,
    private val host: String,
    private var allowed: Boolean,
) {
    private val commands = mutableListOf<CommandInfo>()
    private val otherCommands = mutableListOf<CommandInfo>()

    /**
     * Returns a copy, so callers cannot change the queue's list.
     */
    fun getCommands() = commands.toList()

    fun addCommand(commandInfo: CommandInfo) {
        val cmd = commandInfo.cmd
        val time = commandInfo.version
        val param = commandInfo.args
        // Commands not newer than the last one of the same kind are ignored
        if (CommandType.isSpecialCommand(cmd)) {
            // The check is strict, so an equal version is dropped. With lastSpecialTime 5, version
            // 5 is ignored and version 6 is accepted. The mark still advances even if the command
            // is later dropped because allowed is false.
            if (time > lastSpecialTime) {
                lastSpecialTime = time
            } else {
                return
            }
        } else {
            if (time > lastGeneralTime) {
                lastGeneralTime = time
            } else {
                return
            }
        }


        when (cmd) {
            1 -> {
                if (!allowed) {
                    return
                }
                commands.add(CommandInfo(cmd, time, param))
            }

            2 -> {
                allowed = false
                commands.clear()
                commands.add(CommandInfo(cmd, time, param))
            }

            3 -> {
                if (!allowed) {
                    return
                }
                // Since time already beats the last accepted version, this removes every stored
                // entry of the same command. A 3 at version 7 is replaced by a new 3 at version 9.
                commands.removeAll { it.cmd == cmd && it.version <= time }
                commands.add(CommandInfo(cmd, time, param))
            }

            4 -> {
                if (!allowed) {
                    return
                }
                commands.removeAll { it.cmd == cmd && it.version <= time }
                commands.add(CommandInfo(cmd, time, param))
            }

            5 -> {
                // Kept apart, so the allowed flag and the clearing by command 2 do not affect it.
                otherCommands.removeAll { it.cmd == cmd && it.version <= time }
                otherCommands.add(CommandInfo(cmd, time, param))
            }

            6 -> {
                allowed = true
                commands.add(CommandInfo(cmd, time, param))
            }

            else -> {
                // do nothing
            }
        }
    }

    fun getOtherCommands() = otherCommands.toList()

}
