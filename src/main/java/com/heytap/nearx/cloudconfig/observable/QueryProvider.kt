package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.service.EntityProvider

/** A provider whose rows are queried and then converted to entities. */
interface QueryProvider<T> : EntityProvider<T> {
    /**
     * The return type is non-null, unlike the file providers.
     */
    fun query(queryArgs: QueryArgs): List<T>
}
