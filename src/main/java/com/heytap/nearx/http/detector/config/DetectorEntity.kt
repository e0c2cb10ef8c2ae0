package com.heytap.nearx.http.detector.config

import com.heytap.nearx.cloudconfig.annotation.Column

/**
 * The detector's cloud config: the share of detections that run (in 1/100000), how often the
 * config is refreshed (ms) and how many detections run a day at most.
 */
class DetectorEntity {
    /**
     * With the default of 0, no detection runs until the config sets a share.
     */
    @Column(index = 1)
    var sampleRatio = 0

    @Column(index = 2)
    var updatePeriod = 10 * 1000

    @Column(index = 3)
    var maxRecordsNum = 1000
}
