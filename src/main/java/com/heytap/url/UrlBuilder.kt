/*
 * Builds a URL query string by collecting name and value pairs and then, in build, sorting them by
 * name and appending them to the base URL with the right separator. Values are URL-encoded as
 * UTF-8.
 */
package com.heytap.url

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Comparator

class UrlBuilder(private val url: String) {

    /** 参数名称 to 参数值 */
    private val params = ArrayList<Pair<String, String?>>()

    fun addParam(key: String?, value: String): UrlBuilder {
        // A null or empty key is dropped silently. Duplicate keys are kept, and each one appears
        // in the output.
        if (!key.isNullOrEmpty()) {
            params.add(Pair(key, value))
        }
        return this
    }

    fun addParams(paramsMap: Map<String, String>?): UrlBuilder {
        if (paramsMap?.isNotEmpty() == true) {
            paramsMap.keys.forEach {
                params.add(Pair(it, paramsMap[it]))
            }
        }
        return this
    }

    @Throws(IllegalArgumentException::class)
    fun build(): String {
        if (params.isEmpty()) return url
        //按 key 字母排序
        params.sortWith(keyComparator)
        val builder = StringBuilder()
        try {
            params.forEach { param ->
                if (builder.isNotEmpty()) {
                    builder.append("&")
                }
                val value = param.second
                // A null or empty value still emits "key=". Keys themselves are never encoded.
                if (value == null || value.isEmpty()) {
                    builder.append(param.first).append("=")
                } else {
                    builder.append(param.first)
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"))
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        return url.let {
            if (it.contains("?")) {
                if (!it.endsWith("&")) {
                    "$it&"
                } else {
                    it
                }
            } else {
                "$it?"
            }
        } + builder.toString()
    }

    companion object {

        private val keyComparator: Comparator<Pair<String, String?>> =
            Comparator { left, right -> left.first.compareTo(right.first) }
    }

}
