package com.heytap.baselib.database.annotation

/** The column name of an entity field whose column is not named after the field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbField(val name: String)
