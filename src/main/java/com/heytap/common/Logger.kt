package com.heytap.common

import android.util.Log

/**
 * The network library's one logger: messages below [level] are dropped, the others go to the
 * Android log and to the hook, when one is set.
 */
class Logger(private val level: LogLevel) {

    /** Receives every message the logger prints. */
    fun interface ILogHook {
        /**
         * msg comes without the stack trace; throwable is passed on its own.
         */
        fun onLog(level: LogLevel, tag: String, msg: String, throwable: Throwable?)
    }

    /**
     * Volatile so a hook set on one thread is seen by logging threads.
     */
    @Volatile
    private var logHook: ILogHook? = null

    /**
     * Only one hook is kept; a new one replaces the old.
     */
    fun setLogHook(hook: ILogHook) {
        logHook = hook
    }

    fun log(tag: String, msg: String) = print(LogLevel.LEVEL_VERBOSE, tag, msg, null)

    fun debug(tag: String, msg: String) = print(LogLevel.LEVEL_DEBUG, tag, msg, null)

    fun d(tag: String, msg: String) = debug(tag, msg)

    fun info(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_INFO, tag, msg, throwable)

    fun warn(tag: String, msg: String) = print(LogLevel.LEVEL_WARNING, tag, msg, null)

    fun w(tag: String, msg: String) = warn(tag, msg)

    private fun print(msgLevel: LogLevel, tag: String, msg: String, throwable: Throwable?) {
        // Enum comparison by ordinal, e.g. a logger at LEVEL_INFO drops debug and verbose
        // messages.
        if (msgLevel < level) {
            return
        }
        // The hook sees messages before the Android log does.
        logHook?.onLog(msgLevel, tag, msg, throwable)
        val text = if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable)
        // LogLevel's order follows Log.VERBOSE, DEBUG, INFO and WARN
        Log.println(Log.VERBOSE + msgLevel.ordinal, tag, text)
    }

    companion object {
        @JvmStatic
        fun warn(logger: Logger?, tag: String, msg: String) {
            logger?.warn(tag, msg)
        }
    }
}
