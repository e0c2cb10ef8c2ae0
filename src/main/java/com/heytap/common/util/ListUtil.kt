package com.heytap.common.util

object ListUtil {

    /** A random element, or null for an empty list. */
    @JvmStatic
    fun <T> randomElement(list: List<T>): T? =
        if (list.isEmpty()) null else list[IndexSelector.select(list.size)]
}
