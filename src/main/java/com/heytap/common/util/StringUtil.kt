package com.heytap.common.util

/**
 * Null-safe string and number helpers of the network library.
 */
object StringUtil {

    /**
     * These helpers map null to "" and return other strings as they are, untrimmed.
     */
    @JvmStatic
    fun toNonNullString(value: String?): String = value ?: ""

    @JvmStatic
    fun toValidString(value: String?): String = value ?: ""

    @JvmStatic
    fun orDefault(value: String?): String = value ?: ""

    @JvmStatic
    fun orDefault(value: Int?): Int = value ?: 0

    /**
     * The same as orDefault for Int.
     */
    @JvmStatic
    fun toInt(value: Int?): Int = value ?: 0

    /** Parses a decimal number; anything else gives 0. */
    @JvmStatic
    fun toIntSafe(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun normalize(value: String?): String = value.normalize()

    @JvmStatic
    fun convert(value: String?): String = value.normalize()
}

/** Null becomes "", and the surrounding blanks go; the case is kept. */
fun String?.normalize(): String = this?.trim() ?: ""

fun Int?.orZero(): Int = this ?: 0
