package com.heytap.common.util

import java.util.concurrent.ThreadLocalRandom

/**
 * ThreadLocalRandom avoids contention between threads calling at once.
 */
object IndexSelector {

    /** A random index in 0 until size. */
    @JvmStatic
    fun select(size: Int): Int = ThreadLocalRandom.current().nextInt(size)
}
