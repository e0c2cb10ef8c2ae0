/*
 * Declares the detector's cloud config, code network_detector, as a subject and a direct read.
 */
package com.heytap.nearx.http.detector.config

import com.heytap.nearx.cloudconfig.annotation.Config
import com.heytap.nearx.cloudconfig.observable2.Subject

/**
 * Type 1 is the type that ConfigRepository keeps under the database directory.
 */
@Config(configCode = "network_detector", type = 1)
interface DetectorService {
    fun entitySubject(): Subject<DetectorEntity>

    fun getEntity(): DetectorEntity?
}
