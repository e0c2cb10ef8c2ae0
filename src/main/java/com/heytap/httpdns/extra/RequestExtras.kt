package com.heytap.httpdns.extra

/**
 * The keys of the flags that the HTTP DNS interceptors put on a question.
 */
object RequestExtras {

    /**
     * WhiteListInterceptor sets the first two keys; hitUnitKey is not set there.
     */
    fun forceLocalDnsKey(): String = "httpdns.force_local_dns"

    fun domainUnitKey(): String = "httpdns.domain_unit"

    fun hitUnitKey(): String = "httpdns.hit_unit"
}
