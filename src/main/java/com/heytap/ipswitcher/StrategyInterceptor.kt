/*
 * Acts as a lookup interceptor that reorders resolved IPs by weighted random choice and then lets
 * a host-specific strategy pick the final list. resolve lets the rest of the chain answer first
 * and asks IpSwitcher for the host's strategy name. It then shuffles the answer's IP list in place
 * and passes it to the Strategy made by StrategyFactory. The answer is rebuilt with the selected
 * IPs, that strategy and weight 100. The weight becomes 120 when the name is empty, no IPs
 * resolved, or selection returns nothing. An empty name and an empty selection also record
 * statistics events.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger as HttpDnsLogger
import com.heytap.config.dns.DnsResolver
import com.heytap.config.model.Answer
import com.heytap.ipswitcher.strategy.Strategy
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.Random
import kotlin.math.max

class StrategyInterceptor(private val ipSwitcherCenter: IpSwitcher,private val logger: HttpDnsLogger?) : DnsResolver {

    private val tag = "StrategyInterceptor"
    private val defaultWeight = 120

    /**
     * The effective weight is clamped at zero, e.g. own weight 50 plus switcher weight -70 gives
     * 0.
     */
    private fun getWeightFor(ipInfo: IpInfo): Int {
        return max(0, ipInfo.weight + ipSwitcherCenter.getIpWeight(ipInfo.ip))
    }

    private fun sortByWeight(ipList: MutableList<IpInfo>): MutableList<IpInfo> = when {
        ipList.isEmpty() -> mutableListOf()
        // The list is reordered in place, and resolve ignores the return value.
        ipList.size == 1 -> ipList
        else -> shuffleByWeight(ipList, 0, ipList.fold(0) { total, ip ->
            total + getWeightFor(ip)
        })
    }

    /**
     * Weighted selection without replacement: each pass moves one randomly chosen IP to newOffset
     * and removes its weight from the remaining total.
     */
    private fun shuffleByWeight(
        ipList: MutableList<IpInfo>,
        offset: Int,
        totalWeight: Int
    ): MutableList<IpInfo> {
        var newOffset = offset
        var newTotalWeight = totalWeight
        loop@ while (newOffset < ipList.size) {
            // The draw falls in 1..total. For weights 30 and 10 (total 40), a draw of 35 passes
            // the first IP (cumulative 30) and picks the second (40), which moves to the front;
            // the next draw is in 1..30.
            val currentWeight = Random().nextInt(max(1, newTotalWeight)) + 1

            var weight = 0
            for (index in newOffset until ipList.size) {
                val ipInfo = ipList[index]
                // A zero-weight IP adds nothing, so it can never be the first to reach a draw of
                // at least 1.
                weight += getWeightFor(ipInfo)

                if (weight >= currentWeight) {
                    ipList.apply {
                        // swap
                        removeAt(index)
                        add(newOffset, ipInfo)
                    }

                    newOffset += 1
                    newTotalWeight -= getWeightFor(ipInfo)

                    continue@loop
                }
            }

            // not found
            break
        }

        return ipList
    }

    @Throws(UnknownHostException::class)
    override fun resolve(chain: DnsResolver.Query): Answer {
        val ctx = chain.getQuestion()
        // The strategy is applied to the answer the rest of the chain produced.
        val response = chain.answer(ctx)
        val strategyName = ipSwitcherCenter.getStrategy(ctx.domain().host())
        var finalWeight = 100
        // An empty strategy name is treated as unknown: weight 120 and a strategy_unknown event.
        if (strategyName.isEmpty()) {
            finalWeight = defaultWeight
            ipSwitcherCenter.getStatistics()?.recordEvent(
                "strategy_unknown",
                Pair("host", ctx.domain().host()),
                Pair("strategy", strategyName)
            )
        }
        var strategy = Strategy.StrategyFactory.create(strategyName)
        logger?.log(
            "StrategyInterceptor",
            "the strategy of host ${ctx.domain().host()} is $strategyName " +
                    if (finalWeight == defaultWeight) ",strategy miss match" else " "
        )
        val ipInfos = response.ipList()
        if (ipInfos.isNullOrEmpty()) {
            finalWeight = defaultWeight

            logger?.log(
                "StrategyInterceptor",
                "unavailable host:${ctx.domain().host()}, cannot get any ip address"
            )
        } else {
            logger?.log("StrategyInterceptor", "before random weight: $ipInfos")
            // The return value is not needed because the shuffle mutates ipInfos directly.
            sortByWeight(ipInfos)
            logger?.log("StrategyInterceptor", "after random weight: $ipInfos")
        }

        var finalIps = strategy.select(ipInfos).toMutableList()
        // An empty selection, including one from an empty input list, sets weight 120 and records
        // strategy_missed.
        if (finalIps.isEmpty()) {
            finalWeight = defaultWeight
            logger?.log(
                "StrategyInterceptor",
                "unavailable host:${ctx.domain().host()}, cannot get any ip address"
            )
            ipSwitcherCenter.getStatistics()?.recordEvent(
                "strategy_missed",
                Pair("host", ctx.domain().host()),
                Pair("strategy", strategyName)
            )
        }

        return response
            .newBuilder()
            .weight(finalWeight)
            .strategy(strategy)
            .ipList(finalIps)
            .build()
    }
}
