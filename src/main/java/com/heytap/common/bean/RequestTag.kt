package com.heytap.common.bean

typealias TriState = com.heytap.config.model.Tristate

/**
 * A request's own settings, put on it as its tag, and what the client counts on it: the code of
 * its last answer and the server retries made.
 */
class RequestTag(
    var followRedirects: TriState = TriState.NONE,
    var followSslRedirects: TriState = TriState.NONE,
    var retryOnConnectionFailure: TriState = TriState.NONE
) {
    /**
     * Null until an answer has been received.
     */
    var responseCode: Int? = null
    val serverRetryCounter = Counter()
    val ipRetryCounter = Counter()

    /**
     * A mutable holder, so the counters stay val and are bumped in place.
     */
    class Counter {
        var count = 0
    }
}
