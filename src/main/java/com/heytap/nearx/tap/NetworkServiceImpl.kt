package com.heytap.nearx.tap

import com.heytap.common.iinterface.INetworkService

/** The network's state, a service of every center. */
class NetworkServiceImpl : INetworkService
