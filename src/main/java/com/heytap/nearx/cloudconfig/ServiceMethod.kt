package com.heytap.nearx.cloudconfig

/** One method of a config service interface. */
abstract class ServiceMethod<ReturnT> {
    /**
     * Runs one call of the interface method with that call's arguments, nulls included.
     */
    abstract fun invoke(args: Array<Any?>): ReturnT
}
