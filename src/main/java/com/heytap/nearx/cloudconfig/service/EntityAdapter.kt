package com.heytap.nearx.cloudconfig.service

import com.heytap.nearx.cloudconfig.observable.EntityObservable
import java.lang.reflect.Type

/** Turns a method's entity stream into what the method returns. */
interface EntityAdapter<ResultT, ReturnT> {
    fun adapt(observable: EntityObservable<ResultT>): ReturnT

    /**
     * The type each entity is converted to.
     */
    fun getEntityType(): Type
}
