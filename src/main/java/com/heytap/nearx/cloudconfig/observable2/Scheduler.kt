/*
 * Chooses where subscriber actions run. The io and default scheduler hands them to one shared pool
 * of five threads, while the main scheduler runs them on the Android main thread. Callers get a
 * Worker from getWorker() and pass it Runnables. io() and getDefault() return the same instance.
 */
package com.heytap.nearx.cloudconfig.observable2

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler private constructor(private val mainThread: Boolean) {
    private constructor() : this(false)

    companion object{
        @JvmStatic
        private val ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)
        @JvmStatic
        private val defaultInstance = Scheduler()
        @JvmStatic
        private val mainInstance = Scheduler(true)
        @JvmStatic
        fun getDefault(): Scheduler {
            return defaultInstance
        }
        @JvmStatic
        fun getIoExecutor(): ExecutorService  = ioExecutor
        @JvmStatic
        fun io(): Scheduler = defaultInstance
        @JvmStatic
        fun main(): Scheduler = mainInstance
        @JvmStatic
        fun execute(task: Runnable) {
            getIoExecutor().execute(task)
        }
    }

    class ExecutorWorker(executor: Executor): Worker {
        private val executor: Executor = executor
        override fun execute(action: Runnable) {
            executor.execute(action)
        }
    }
    class MainWorker: Worker {
        private val handler: Handler = Handler(Looper.getMainLooper())
        override fun execute(action: Runnable) {
            // When the caller is already on the main looper, the action runs inline and
            // synchronously instead of being queued behind other messages.
            if (Looper.myLooper() == Looper.getMainLooper()){
                action.run()
            } else {
                handler.post(ActionRunnable(action))
            }
        }
    }

    /**
     * Built on first use, so only a scheduler that actually asks for its worker creates the
     * main-looper Handler.
     */
    private val mainWorker: MainWorker by lazy {
        MainWorker()
    }

    fun getWorker(): Worker {
        return if (mainThread) {
            mainWorker
        }else{
            // Each call makes a new wrapper, but every wrapper feeds the same shared pool.
            ExecutorWorker(getIoExecutor())
        }
    }

    interface Worker {
        fun execute(action: Runnable)
    }

}
