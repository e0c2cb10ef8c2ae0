package com.heytap.nearx.cloudconfig.device

/** The app's channel and build number, sent with each update check. */
class ApkBuildInfo(val channelId: String, val builderNum: String)
