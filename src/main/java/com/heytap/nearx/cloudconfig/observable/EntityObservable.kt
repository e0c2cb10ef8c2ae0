package com.heytap.nearx.cloudconfig.observable

import java.lang.reflect.Type

/** The entities of one config: read once ([sync] false) or as a stream that follows the config. */
interface EntityObservable<T> {
    /**
     * adapter turns the entity list, which may be null, into the result.
     */
    fun <R> observe(sync: Boolean, entityType: Type, adapter: (List<T>?) -> R): R
}
