package com.heytap.common.manager

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.Logger
import com.heytap.config.listener.ResourceProvider

/**
 * The device's details from Android: the SIM's operator, the model, and the id given. No device or
 * experiment group is assigned to it.
 */
class DeviceInfoImpl(
    private val context: Context,
    logger: Logger,
    private val heyTapId: String
) : ResourceProvider {

    /**
     * Read on every access, so a SIM change shows up. Empty without a telephony service or SIM.
     */
    override val carrier: String
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator.orEmpty()

    /**
     * Always empty, as is expGroupName.
     */
    override val adg: String = ""

    override val expGroupName: String = ""

    /**
     * Always the id given to the constructor.
     */
    override val deviceId: String
        get() = heyTapId

    override val deviceModel: String
        get() = Build.MODEL
}
