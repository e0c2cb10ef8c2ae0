/*
 * Runs as a background task after createHeyCenter returns. It builds the cloud configuration, then
 * hands it to the parts that are switched on in the HeyConfig: the IP switcher, the trace settings
 * cache, a network detector with its optional listener, and a retry module. All of these read from
 * and register into the shared HeyCenter.
 */
package com.heytap.okhttp.extension

import com.heytap.common.Logger
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.DetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.tap.NetDetectorFactory
import com.heytap.nearx.tap.TraceSettingCache
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.retry.RetryModule
import com.heytap.retry.RetryModuleFactory

internal class CloudSetupTask(val config: HeyConfig,
															val center: HeyCenter,
															val ipSwitcher: IpSwitcher,
															val logger: Logger) : Runnable {

	override fun run() {
		// setupCloudConfig gives null when cloudProductId is blank. In that case none of the steps
		// below run, so no detector or retry module is registered.
		val cloudConfig = HeyCenterBootstrap.setupCloudConfig(center, config) ?: return
		if (config.iPv6Config.useIpv6Switcher) {
			// The same flag made createHeyCenter register the switcher's interceptors. Here the
			// switcher only receives the config it needs at run time.
			ipSwitcher.init(cloudConfig, center, config.cloudProductId)
		}
		if (config.appTraceConfig.isEnable()) {
			TraceSettingCache.obtain(config.cloudProductId, logger)
					.registerCloudConfig(cloudConfig)
		}

		if (config.enableNetDetect) {
			val detector = NetDetectorFactory.create(config.context,
													config.cloudProductId,
													cloudConfig)
			center.regComponent(DetectorManager::class.java, detector)
			// A listener is registered only together with a detector. If detection is off, a
			// supplied detectListener is ignored.
			config.detectListener?.let {
				center.regComponent(
						DetectListener::class.java,
						it)
			}
		}

		if (config.cloudProductId.isNotBlank()) {
			val retryModule = RetryModuleFactory.create(config.cloudProductId)
			center.regComponent(RetryModule::class.java,
													retryModule)
			retryModule.applyCloudConfig(cloudConfig)
		}
	}
}
