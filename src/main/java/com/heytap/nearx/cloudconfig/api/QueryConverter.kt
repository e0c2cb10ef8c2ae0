package com.heytap.nearx.cloudconfig.api

/** Turns the arguments of a query into the form the provider reads. */
interface QueryConverter<in F, out T> {
    /**
     * Converts one query value; in and out let narrower or wider types pass.
     */
    fun convertQuery(value: F): T
}
