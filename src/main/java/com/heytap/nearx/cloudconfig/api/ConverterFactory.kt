package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.io.IOException
import java.lang.reflect.Type

interface ConverterFactory<F, T> {
    @Throws(IOException::class)
    fun convert(value: F): T

    /**
     * The base factory declines every type by returning null; subclasses override
     * create for the types they can convert.
     */
    open class Factory {
        open fun <T> create(
            type: Type,
            annotations: Array<out Annotation>,
            cloudConfig: CloudConfigCtrl
        ): ConverterFactory<CoreEntity, T>? {
            return null
        }
    }
}
