package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IAppInfo

/** The app's details, from its context. */
class AppInfoImpl(val context: Context, val logger: Logger) : IAppInfo
