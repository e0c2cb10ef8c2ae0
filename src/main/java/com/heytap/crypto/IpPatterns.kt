/*
 * Compiled IPv4 and IPv6 patterns without ^ or $, so only Matcher.matches() checks a whole string;
 * find() accepts any text that contains an address.
 */
package com.heytap.crypto

import java.util.regex.Pattern

object IpPatterns {

    /**
     * Matches 250–255, 200–249, 100–199, then 0–99 without a leading zero: 256 and 01 fail.
     */
    private const val OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"

    private const val IPV4 = "$OCTET(\\.$OCTET){3}"

    private const val HEX = "[0-9a-fA-F]{1,4}"

    private val ipv4: Pattern = Pattern.compile(IPV4)

    /** Full, compressed (::) and IPv4-embedded forms. */
    private val ipv6: Pattern = Pattern.compile(
        "($HEX:){7}$HEX" +
                "|($HEX:){1,7}:" +
                "|($HEX:){1,6}:$HEX" +
                "|($HEX:){1,5}(:$HEX){1,2}" +
                "|($HEX:){1,4}(:$HEX){1,3}" +
                "|($HEX:){1,3}(:$HEX){1,4}" +
                "|($HEX:){1,2}(:$HEX){1,5}" +
                "|$HEX:(:$HEX){1,6}" +
                "|:((:$HEX){1,7}|:)" +
                "|::([fF]{4}(:0{1,4})?:)?$IPV4" +
                "|($HEX:){1,4}:$IPV4"
    )

    fun ipv4Pattern(): Pattern = ipv4

    fun ipv6Pattern(): Pattern = ipv6
}
