package com.heytap.nearx.cloudconfig.service

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.reflect.Type

interface ConverterFactory<F, T> {
    @Throws(IOException::class)
    fun convert(value: F): T

    /**
     * The base factory declines every type by returning null; subclasses override
     * responseConverter for the types they can convert.
     */
    open class Factory {
        open fun <T> responseConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: CloudConfigCtrl
        ): ConverterFactory<CoreEntity, T>? {
            return null
        }
    }
}
