package com.heytap.httpdns.domainUnit

/**
 * The unit set that serves a host for a user group.
 *
 * @param time until when a unit set given by a command holds; 0 for one the service gave.
 */
class DomainUnitEntity(
    var dnUnitSet: String? = "",
    var time: Long = 0L,
    var host: String? = "",
    var aug: String? = "",
    var adg: String? = ""
) {
    /**
     * The string leaves adg out, though the entity stores it.
     */
    override fun toString(): String = "DomainUnitEntity(host=$host, dnUnitSet=$dnUnitSet, aug=$aug, time=$time)"
}
