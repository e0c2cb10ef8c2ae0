package com.heytap.nearx.cloudconfig.util

import android.util.Base64

/** Base64 with the URL-safe alphabet and no line breaks, so a value can stand in a query string as it is. */
object Base64Codec {
    fun getEncoder(): Encoder = Encoder

    object Encoder {
        /**
         * Uses - and _ in place of + and /, and inserts no line breaks.
         */
        fun encode(src: ByteArray): ByteArray = Base64.encode(src, Base64.URL_SAFE or Base64.NO_WRAP)
    }
}
