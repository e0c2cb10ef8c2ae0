package com.heytap.config.listener

/**
 * The device's details that HTTP DNS sends with its requests and keys its caches by.
 */
interface ResourceProvider {

    /** the mobile carrier, empty when there is none */
    val carrier: String

    /** the device group */
    val adg: String

    /** the experiment group */
    val expGroupName: String

    /**
     * Passed through as given, never altered here.
     */
    val deviceId: String

    /**
     * Passed through as given, never altered here.
     */
    val deviceModel: String
}
