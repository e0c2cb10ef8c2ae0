package com.heytap.nearx.cloudconfig.annotation

/** The config that a service interface reads: its code, and its type (1 database, 2 files, 3 plugin). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Config(val configCode: String, val type: Int = 1)
