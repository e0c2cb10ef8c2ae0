/*
 * Routes connection-failure events to a configurable IP-selection delegate and exposes per-address
 * weights and per-host strategy names to StrategyInterceptor. init registers this object for
 * events, builds and initialises the delegate from IpSwitcherConfigs, and creates the StatHandler.
 * Before init runs, both fields are null, so getIpWeight returns 0, getStrategy returns
 * Strategy.defaultName(), and failures are ignored. The fields are volatile so values set by init
 * are visible to the event and lookup threads.
 */
package com.heytap.ipswitcher

import com.heytap.config.EventType
import com.heytap.config.listener.Call
import com.heytap.config.listener.EventListener
import com.heytap.ipswitcher.config.IpSwitcherConfigs
import com.heytap.ipswitcher.strategy.Strategy
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress

class IpSwitcher : EventListener, IpSelector {

    @Volatile
    private var strategyProvider: IpSelector.IpSelectorDelegate? = null
    @Volatile
    private var statistics: StatHandler? = null

    override fun onEvent(event: EventType, call: Call, vararg obj: Any?) {
        when (event) {
            EventType.CONNECTION_FAILED -> {
                // Events without an InetSocketAddress as the first argument carry nothing to
                // penalise and are ignored.
                if (obj.isEmpty() || obj[0] !is InetSocketAddress) {
                    return
                }
                val address = obj[0] as InetSocketAddress
                // An unresolved address gives an empty ip string, which is still passed to
                // onIpFailed and recorded.
                val ip = address.address?.hostAddress ?: ""
                strategyProvider?.onIpFailed(ip)

                statistics?.recordEvent(
                    "10002",
                    Pair("host", address.address?.hostName ?: ""), Pair("address", ip)
                )
            }
            else -> {
            }
        }
    }

    override fun init(
        cloudConfigCtrl: CloudConfigCtrl,
        heytapCenter: HeyCenter,
        productId: String
    ) {
        heytapCenter.registerEvent(this)
        // The delegate is initialised inside apply before being assigned, so readers never see it
        // uninitialised.
        strategyProvider = IpSwitcherConfigs.create(productId, heytapCenter, cloudConfigCtrl).apply {
            this.init()
        }
        statistics = StatHandler(
            heytapCenter.context, HttpStatHelper.APP_CODE,
            heytapCenter.getComponent(StatisticCallback::class.java), heytapCenter.logger
        )
    }

    override fun registerInterceptors(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(StrategyInterceptor(this, heytapCenter.logger))
    }

    fun getIpWeight(address: String): Int {
        // An empty address gets 0 without consulting the delegate.
        if (address.isEmpty()) {
            return 0
        }
        return strategyProvider?.getIpWeight(address) ?: 0
    }

    fun getStrategy(hostName: String): String {
        return strategyProvider?.getStrategy(hostName) ?: Strategy.defaultName()
    }

    fun getStatistics(): StatHandler? {
        return statistics
    }
}
