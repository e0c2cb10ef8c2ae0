package com.heytap.nearx.cloudconfig.bean

/** What a service method reads: its config, and a handler per parameter that turns it into query arguments. */
class MethodParams(private val configId: String, private val paramHandlers: List<ParamHandler?>? = null) {

    fun configId(): String = configId

    /**
     * Null by default; an entry of the list may be null too.
     */
    fun paramHandlers(): List<ParamHandler?>? = paramHandlers
}

interface ParamHandler {
    fun handle(queryArgs: QueryArgs, arg: Any?)
}
