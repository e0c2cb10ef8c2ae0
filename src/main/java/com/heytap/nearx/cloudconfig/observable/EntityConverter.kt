/*
 * Turns CoreEntity rows into values of a requested type and rewrites query maps into column-index
 * form. For String and the primitive number and Boolean types, convert parses data1. For any other
 * class, it creates an instance through its no-argument constructor and fills each
 * Column-annotated field from the data slot with the same index. convertQuery renames field-name
 * keys in a filter map to those index numbers. The companion factory builds one converter per
 * requested type and annotation set.
 */
package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.api.QueryConverter
import com.heytap.nearx.cloudconfig.api.ConverterFactory
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type

/**
 * Converts [CoreEntity] records into values of the requested type and maps
 * query field names to their column indexes.
 */
class EntityConverter<T> constructor(
    private val type: Type,
    private val annotations: Array<out Annotation>,
    private val cloudConfig: CloudConfigCtrl
) : ConverterFactory<CoreEntity, T>, QueryConverter<Map<String, String>, Map<String, String>> {
    companion object {
        @JvmStatic
        val factory = object : ConverterFactory.Factory() {
            // Each call makes a new converter bound to the given type.
            override fun <T> create(type: Type, annotations: Array<out Annotation>, cloudConfig: CloudConfigCtrl): ConverterFactory<CoreEntity, T> {
                return EntityConverter(type, annotations, cloudConfig)
            }
        }
    }

    private fun buildInstance(entity: CoreEntity): T? {
        try {
            // type must be a plain Class with an accessible no-argument constructor; a
            // parameterized type or a missing constructor throws here and is rethrown below as
            // IllegalArgumentException.
            val clazz = type as Class<T>
            val instance = clazz.newInstance() ?: return null
            // Only fields declared on the class itself are seen, so inherited fields are never
            // filled.
            clazz.declaredFields.forEach { field ->
                val column = field.getAnnotation(Column::class.java)
                column?.let {
                    var value: Any? = null
                    // Column indexes map one-to-one onto data1..data20; any other index leaves the
                    // field at its constructed default.
                    when (column.index) {
                        1 -> {
                            value = parseValue(entity.data1, field.type)
                        }
                        2 -> {
                            value = parseValue(entity.data2, field.type)
                        }
                        3 -> {
                            value = parseValue(entity.data3, field.type)
                        }
                        4 -> {
                            value = parseValue(entity.data4, field.type)
                        }
                        5 -> {
                            value = parseValue(entity.data5, field.type)
                        }
                        6 -> {
                            value = parseValue(entity.data6, field.type)
                        }
                        7 -> {
                            value = parseValue(entity.data7, field.type)
                        }
                        8 -> {
                            value = parseValue(entity.data8, field.type)
                        }
                        9 -> {
                            value = parseValue(entity.data9, field.type)
                        }
                        10 -> {
                            value = parseValue(entity.data10, field.type)
                        }
                        11 -> {
                            value = parseValue(entity.data11, field.type)
                        }
                        12 -> {
                            value = parseValue(entity.data12, field.type)
                        }
                        13 -> {
                            value = parseValue(entity.data13, field.type)
                        }
                        14 -> {
                            value = parseValue(entity.data14, field.type)
                        }
                        15 -> {
                            value = parseValue(entity.data15, field.type)
                        }
                        16 -> {
                            value = parseValue(entity.data16, field.type)
                        }
                        17 -> {
                            value = parseValue(entity.data17, field.type)
                        }
                        18 -> {
                            value = parseValue(entity.data18, field.type)
                        }
                        19 -> {
                            value = parseValue(entity.data19, field.type)
                        }
                        20 -> {
                            value = parseValue(entity.data20, field.type)
                        }

                    }
                    // A null value, from an unsupported field type or from text that does not
                    // parse, leaves the field at the value the constructor gave it.
                    if (value != null) {
                        // This lets private fields be written.
                        field.isAccessible = true
                        field.set(instance, value)
                    }
                }
            }
            return instance
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while building the instance reaches callers as an
            // IllegalArgumentException wrapping the cause.
            throw IllegalArgumentException(e)
        }


    }

    @Suppress("UNCHECKED_CAST")
    private fun parseValue(value: String, type: Type): Any? {
        return when (type) {
            String::class.java -> value
            Short::class.java -> value.toShortOrNull()
            Int::class.java -> value.toIntOrNull()
            Long::class.java -> value.toLongOrNull()
            Float::class.java -> value.toFloatOrNull()
            Double::class.java -> value.toDoubleOrNull()
            Boolean::class.java -> value.toBoolean()
            else -> null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun filterFields(value: Map<String, String>): Map<String, String> {
        try {
            // Any::class.java is java.lang.Object, which is not assignable from primitive classes,
            // so primitives and String keep the map unchanged.
            val clazz = type as Class<*>
            val flag = Any::class.java.isAssignableFrom(clazz)
            if (!flag || (flag && clazz == String::class.java)) {
                return value
            } else {
                val mapData = mutableMapOf<String, String>()
                // Keys that match no declared field are dropped, as are matched fields without
                // Column.
                val list = clazz.declaredFields.filter { value.containsKey(it.name) }
                list.forEach { field ->
                    val column = field.getAnnotation(Column::class.java)
                    // For example, {name=x} with name annotated at index 3 becomes {"3"=x}.
                    column?.let { mapData[column.index.toString()] = value[field.name].toString() }
                }
                return mapData
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }

    }

    override fun convert(value: CoreEntity): T {
        // Scalar types read only data1; a value that fails to parse gives null rather than an
        // exception.
        return when (type) {
            String::class.java -> value.data1
            Short::class.java -> value.data1.toShortOrNull()
            Int::class.java -> value.data1.toIntOrNull()
            Long::class.java -> value.data1.toLongOrNull()
            Float::class.java -> value.data1.toFloatOrNull()
            Double::class.java -> value.data1.toDoubleOrNull()
            Boolean::class.java -> value.data1.toBoolean()
            else -> buildInstance(value)
        } as T
    }

    override fun convertQuery(t: Map<String, String>): Map<String, String> {
        // Callers can filter by field names and get index-keyed maps back.
        return filterFields(t)
    }
}
