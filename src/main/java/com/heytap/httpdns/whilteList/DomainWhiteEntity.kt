package com.heytap.httpdns.whilteList

/**
 * A host of the white list.
 */
class DomainWhiteEntity(var host: String = "")
