/*
 * Builds and wires a HeyCenter from a HeyConfig. It adds global services, the device info,
 * storage, statistics, an IP switcher, tracing, HttpDns and a user agent, and it adjusts the
 * OkHttp builder it is given. Cloud configuration is not built on the calling thread. A
 * CloudSetupTask on the executor calls setupCloudConfig later. So the header handlers that
 * setupCloudConfig adds can arrive after createHeyCenter has returned. setupCloudConfig depends on
 * the IRequestHandler service that createHeyCenter adds first.
 */
package com.heytap.okhttp.extension

import android.content.Context

import com.heytap.common.Logger
import com.heytap.common.iinterface.IAppInfo
import com.heytap.common.iinterface.IDeviceInfo
import com.heytap.common.iinterface.IHttpDns
import com.heytap.common.iinterface.INetworkService
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IUnexpectedCallback
import com.heytap.common.iinterface.setUserAgent
import com.heytap.common.manager.AppInfoImpl
import com.heytap.common.manager.DeviceInfoImpl
import com.heytap.common.manager.StorageConfig
import com.heytap.common.util.StringUtil
import com.heytap.httpdns.HttpDnsService
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DnsEnv
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.config.Ipv6ConfigEntity
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.CloudEnv
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.TraceConfigEntity
import com.heytap.nearx.okhttp.trace.TraceInterceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.tap.NetworkServiceImpl
import com.heytap.nearx.tap.RequestHandlerImpl
import com.heytap.nearx.tap.TraceSettingCache
import com.heytap.nearx.tap.Version
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.trace.DefaultTracer
import com.heytap.trace.Tracer

object HeyCenterBootstrap {

	/**
	 * Returns null for a null config and throws for a missing context. The builder is changed in
	 * place only when tracing is enabled.
	 */
	@JvmStatic
	fun createHeyCenter(builder: OkHttpClient.Builder,
															 config: HeyConfig?): HeyCenter? {
		// Stays null unless tracing is enabled, and is passed on to HttpDnsService in either case.
		var tracer: Tracer? = null
		if (config == null) {
			return null
		}
		if (config.context == null) {
			throw IllegalArgumentException("ensure you have set correct application Context !!")
		}
		// 0 initiate logger
		val logger = Logger(config.logLevel)
		config.logHook?.let { logger.setLogHook(it) }
		// 1 create Center
		val center = HeyCenter(config.context, logger)
		logger.debug("", "config is $config")

		// register all components
		// 2 register exception monitor
		TrackException.initExceptionProcess(config.context, HttpStatHelper.APP_CODE)

		// addService is called on HeyCenter itself, not on this center instance, while
		// regComponent goes to this center only.
		HeyCenter.addService(INetworkService::class.java, NetworkServiceImpl())
		// request executor
		HeyCenter.addService(IRequestHandler::class.java, RequestHandlerImpl())

		HeyCenter.addService(IAppInfo::class.java,
												AppInfoImpl(config.context, logger))

		center.regComponent(IDeviceInfo::class.java,
												DeviceInfoImpl(config.context, logger,
																				 StringUtil.toValidString(config.heyTapId)))

		val apiEnv = config.apiEnv
		val productId = config.cloudProductId

		// The appId is used both to name the storage and as the DNS database file suffix.
		val dbFileSuffix = config.appId
		val storageConfig = StorageConfig(config.context,
																		 logger,
																		 config.appId)
		// 6 prepare host storage environment
		val spName = storageConfig.spName()
		val hostConfigPref = config.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
		val dnsDao = HttpDnsDao.create(config.context, center.logger,
																			storageConfig.dbName(), dbFileSuffix)

		val httpStatConfig = config.statConfig
		if (httpStatConfig.enable) {
			// 7 register http statictics service
			center.regComponent(HttpStatHelper::class.java,
																								 HttpStatHelper(center, httpStatConfig,
																																hostConfigPref))
		}

		var executor = config.threadPool
		// Without a configured pool, the HttpDns check and the cloud setup task run on
		// HeyCenter.IOExcPool.
		if (executor == null) {
			executor = HeyCenter.IOExcPool
		}

		// 8 setup network switcher
		val switcher = IpSwitcher()
		// Only the interceptors are registered here. CloudSetupTask initialises the switcher once
		// the cloud config exists.
		if (config.iPv6Config.useIpv6Switcher) {
			switcher.registerInterceptors(center)
		}
		// 9 register trace interceptor.
		if (config.appTraceConfig.isEnable()) {
			val traceConfig = TraceSettingCache.obtain(productId, logger)
			// 9.1 create the tracer.
			tracer = DefaultTracer(traceConfig)
			// 9.2 drop any trace interceptor added before.
			val iterator = builder.interceptors().iterator()
			while (iterator.hasNext()) {
				val interceptor = iterator.next()
				if (interceptor is TraceInterceptor) {
					iterator.remove()
				}
			}
			// 9.3 add the trace interceptor.
			builder.addInterceptor(TraceInterceptor(logger, tracer))
		}

		// 10 init HttpDns component.
		val httpdnsConfig = config.httpDnsConfig
		// Either plain HttpDns or the external DNS config is enough to create the service, and the
		// service receives both configs.
		if (httpdnsConfig.enableHttpDns || config.extDnsConf.enable) {
			val dnsEnv = DnsEnv(apiEnv, httpdnsConfig.region)
			val httpdnsComponent = HttpDnsService(center,
																							dnsEnv, httpdnsConfig,
																							config.extDnsConf, dnsDao,
																							hostConfigPref, tracer, executor)
			// 10.1 initialize it off the calling thread.
			executor.execute { httpdnsComponent.checkDnsUnitSwitch() }
			center.regComponent(IHttpDns::class.java, httpdnsComponent)
		}

		// 12 Request cloud config.
		val cloudSetUpAndBeatTask = CloudSetupTask(config,
																							 center,
																							 switcher,
																							 logger)

		executor.execute(cloudSetUpAndBeatTask)

		// 13 Set global userAgent.
		val userAgent = if (config.defUserAgent.isNullOrEmpty())
			Version.userAgent()
		else
			config.defUserAgent
		center.setUserAgent(userAgent!!)

		// 14 Listen to unexpectedCallback.
		if (config.unexpectedCallback != null) {
			center.regComponent(IUnexpectedCallback::class.java,
													config.unexpectedCallback)
		}
		return center
	}

	/**
	 * Returns null when cloudProductId is blank. Otherwise it builds a CloudConfigCtrl that sends
	 * its requests through the registered IRequestHandler. It then attaches the response and
	 * request header handlers to the center.
	 */
	@JvmStatic
	fun setupCloudConfig(center: HeyCenter, config: HeyConfig): CloudConfigCtrl? {
		var cloudConfig: CloudConfigCtrl? = null
		val iPv6Config = config.iPv6Config
		val appTraceConfig = config.appTraceConfig
		val statConfig = config.statConfig
		val apiEnv = config.apiEnv
		val productId = config.cloudProductId
		val cloudAreaCode = config.cloudArea
		val logLevel = config.logLevel
		val channelId = config.channelId
		val builderNum = config.builderNum

		val context = center.context
		if (productId.isNotBlank()) {
			// The cast fails if no IRequestHandler has been added. createHeyCenter adds one before
			// it schedules the task that calls this method.
			val requestHandler = HeyCenter
					.getService(IRequestHandler::class.java) as IRequestHandler
			val executor = RequestExecutor(requestHandler)
			val build = CloudConfigCtrl.Builder().areaCode(cloudAreaCode)
					.productId(productId)
					.apiEnv(if (apiEnv == ApiEnv.DEV || apiEnv == ApiEnv.TEST) CloudEnv.TEST else CloudEnv.RELEASE)
					.logLevel(logLevel)
					.setBuildInfo(ApkBuildInfo(channelId, builderNum))
					.setStatisticHandler(CloudStatisticHandler(statConfig), statConfig.sampleRatio)
					.setCenterBridge(HeyCenterBridge(center))
					.setHttpClient(executor)

			// The combined provider is chosen only when both features are on, and it covers both
			// entity classes. With neither feature on, no default configs are set.
			if (iPv6Config.useIpv6Switcher && appTraceConfig.isEnable()) {
				build.setDefaultConfigs(Ipv6ServiceConfigProvider(iPv6Config, appTraceConfig),
								Ipv6ConfigEntity::class.java, TraceConfigEntity::class.java)
			} else if (iPv6Config.useIpv6Switcher) {
				build.setDefaultConfigs(Ipv6ConfigProvider(iPv6Config),
								Ipv6ConfigEntity::class.java)
			} else if (appTraceConfig.isEnable()) {
				build.setDefaultConfigs(TraceConfigProvider(appTraceConfig),
								TraceConfigEntity::class.java)
			}
			cloudConfig = build.build(context)
		}
		if (cloudConfig != null) {
			center.addResponseHeaderInterceptors(ResponseHeaderHandler(cloudConfig, center, productId))
			center.addRequestHeaderHandle(RequestHeaderProvider(cloudConfig))
		}
		return cloudConfig
	}
}
