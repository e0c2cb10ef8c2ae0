package com.heytap.nearx.cloudconfig.api

/** The network center that a cloud config belongs to, handed to the builder. */
interface CenterBridge
