package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.service.EntityProvider
import java.io.File

/** Reads a files config (type 2): the files of its directory, or null while none is held. */
class CollectionEntityProvider<T>(private val configTrace: ConfigInfo) : EntityProvider<T> {
    /**
     * Like the array form, but sorted by file name, so every read gives the same order.
     */
    fun query(queryArgs: QueryArgs): List<File>? =
            configTrace.path.takeIf { it.isNotEmpty() }?.let { File(it).listFiles()?.sortedBy { f -> f.name } }
}
