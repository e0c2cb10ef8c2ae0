/*
 * Checks IP address strings against the patterns from IpPatterns, and parses dotted IPv4 text into
 * four bytes. ipv4ToBytes does its own character scan instead of using the patterns, and also
 * accepts forms with fewer than three dots.
 */
package com.heytap.crypto

/**
 * 检测IP地址合法性
 * @return true if ip is valid ip address.
 */
fun isIpAddress(ipAddress: String?) = isIpv4(ipAddress) || isIpv6(ipAddress)

/**
 * 检测IPv4合法性
 * @return true if ipv4 is valid ipv4 address.
 */
fun isIpv4(ipAddress: String?): Boolean {
    if (ipAddress == null) {
        return false
    }
    // Only the IPv4 check strips all whitespace before matching; isIpv6 matches the string exactly
    // as given.
    val matcher = IpPatterns.ipv4Pattern().matcher(ipAddress.replace("\\s".toRegex(), ""))
    return matcher.matches()
}

/**
 * 检测IPv6合法性
 * @return true if ipv6 is valid ipv6 address.
 */
fun isIpv6(ipAddress: String?): Boolean {
    if (ipAddress == null) {
        return false
    }
    val matcher = IpPatterns.ipv6Pattern().matcher(ipAddress)
    return matcher.matches()
}

// 将ipv4字符串，转换为ipv4字节数组
fun ipv4ToBytes(src: String): ByteArray? {
    val dst = ByteArray(4)
    val n = src.length
    if (n == 0 || n > 15) {
        return null
    }
    var currByte = 0
    var octet = 0L
    var i = 0
    while (i < n) {
        val ch = src[i]
        if (ch == '.') {
            // 段值超出 0..255 或分隔符过多，则非法
            if (octet < 0 || octet > 0xff || currByte == 3) {
                return null
            }
            dst[currByte] = (octet and 0xffL).toByte()
            octet = 0L
            currByte++
        } else {
            //十进制转数字
            val digit = Character.digit(ch, 10)
            if (digit < 0) {
                return null
            }
            octet = octet * 10 + digit
        }
        i++
    }
    // 最后一段的值不能超出剩余字节所能表示的范围
    if (octet < 0 || octet >= (1L shl (4 - currByte) * 8)) {
        return null
    }
    // Each case writes the upper bytes of the final number into the slots after the parsed
    // segments; dst[3] is written below for every case.
    when (currByte) {
        0 -> {
            dst[0] = (octet shr 24 and 0xffL).toByte()
            dst[1] = (octet shr 16 and 0xffL).toByte()
            dst[2] = (octet shr 8 and 0xffL).toByte()
        }
        1 -> {
            dst[1] = (octet shr 16 and 0xffL).toByte()
            dst[2] = (octet shr 8 and 0xffL).toByte()
        }
        2 -> dst[2] = (octet shr 8 and 0xffL).toByte()
        3 -> {
        }
        else -> return dst
    }
    // currByte = 3，octet存储的一定是最后一个字节
    // 结尾无'.'，最后一个字节，是最后一个octet，未进入循环计算，因此在这里补齐 最后一个字节
    dst[3] = (octet and 0xffL).toByte()
    return dst
}
