package com.heytap.httpdns.serverHost

/**
 * What a server of the DNS service answered: the body of a 200 answer, else a message.
 */
class ServerHostResponse(val body: String?, val isSuccess: Boolean, val message: String?)
