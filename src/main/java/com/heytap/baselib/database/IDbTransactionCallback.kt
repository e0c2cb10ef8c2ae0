package com.heytap.baselib.database

/**
 * Writes go through db; returning false or throwing rolls all of them back.
 */
fun interface IDbTransactionCallback {
    /** Runs inside a transaction, which is committed only when this returns true. */
    fun onTransaction(db: ITapDatabase): Boolean
}
