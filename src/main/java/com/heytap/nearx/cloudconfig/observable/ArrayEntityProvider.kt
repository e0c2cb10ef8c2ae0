package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.service.EntityProvider
import java.io.File

/** Reads a plugin config (type 3): the array of its unpacked files, or null while none is held. */
class ArrayEntityProvider<T>(private val configTrace: ConfigInfo) : EntityProvider<T> {
    /**
     * An empty path means nothing is held; listFiles also gives null when the path is no readable
     * directory.
     */
    fun query(queryArgs: QueryArgs): Array<File>? =
            configTrace.path.takeIf { it.isNotEmpty() }?.let { File(it).listFiles() }
}
