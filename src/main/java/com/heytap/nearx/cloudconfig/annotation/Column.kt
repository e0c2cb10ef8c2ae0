package com.heytap.nearx.cloudconfig.annotation

/** The column (1 to 19, data1 to data19) of a database config that fills this field. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Column(val index: Int)
