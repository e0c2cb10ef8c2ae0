package com.heytap.httpdns.allnet

/**
 * A cache of allnet answers kept outside AllnetHttpDns; none is set up.
 */
interface CachedHandler
