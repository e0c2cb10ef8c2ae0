package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.api.CenterBridge
import com.heytap.nearx.cloudconfig.api.ConverterFactory
import com.heytap.nearx.cloudconfig.api.IConfigInfoProvider
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.observable.AdaptedServiceMethod
import com.heytap.nearx.cloudconfig.observable.EntityConverter
import com.heytap.nearx.cloudconfig.observable.EntityObservable
import com.heytap.nearx.cloudconfig.observable2.Subject
import com.heytap.nearx.cloudconfig.plugin.ConfigRegistry
import com.heytap.nearx.cloudconfig.service.CloudConfigContext
import com.heytap.nearx.cloudconfig.service.EntityAdapter
import com.heytap.nearx.cloudconfig.service.EntityProvider
import com.heytap.nearx.cloudconfig.service.ServiceRegistry
import com.heytap.nearx.cloudconfig.update.ConfigDataSource
import com.heytap.nearx.cloudconfig.update.ConfigRepository
import com.heytap.nearx.net.ICloudHttpClient
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The cloud config of one product. A service interface, annotated with its config, is turned by
 * [getService] into an object whose methods read that config's entities: a method returning a
 * [Subject] gives a stream that delivers the entity again at each new version, one returning a
 * List or an entity reads them once. At its start the shipped and stored configs are loaded, then
 * the default configs and the stored ones are checked for updates; any other config is checked
 * the first time a service reads it.
 */
class CloudConfigCtrl private constructor(
        val context: Context,
        internal val productId: String,
        private val env: CloudEnv,
        override val logger: Logger,
        private val httpClient: ICloudHttpClient,
        private val registry: ServiceRegistry,
        private val statisticHandler: StatisticHandler?,
        private val sampleRatio: Int,
        conditions: MatchConditions,
        defaultConfigs: List<Class<*>>
) : CloudConfigContext {
    private val repository = ConfigRepository(this)
    private val dataSource = ConfigDataSource.create(this, productId, SDK_VERSION, env.checkUpdateUrl(), repository, conditions)
    private val providers = ConcurrentHashMap<String, EntityProvider<*>>()
    /**
     * The config ids in use; refresh and isUpdating cover only these.
     */
    private val configIds = CopyOnWriteArraySet<String>()
    @Volatile
    private var initialized = false

    init {
        // Resolved and registered before the load starts; resolving also records each default's
        // type.
        val defaults = defaultConfigs.map { resolveConfig(it) }
        defaults.forEach { ConfigRegistry.instance.register(it) }
        // These are the names at the asset root, or empty when list gives null; only defaults
        // whose config id names an asset there are loaded from assets.
        val assets = context.assets.list("")?.toSet().orEmpty()
        dataSource.loadConfigsAsync(context, emptyList(), defaults.filter { it in assets }) { configs, merge ->
            merge()
            // the default and stored configs are checked here, also when a service read one first: getService checks neither
            val unchecked = (defaults + configs.map { it.configId }).distinct().onEach { configIds.add(it) }
            // With no defaults and nothing stored, no update is requested.
            if (unchecked.isNotEmpty()) {
                dataSource.requestUpdate(context, unchecked)
            }
            // Set only after the merge and the update request, so isInitialized stays false until
            // the first load ends.
            initialized = true
        }
    }

    fun logger(): Logger = logger

    fun isInitialized() = initialized

    fun isUpdating() = configIds.any { dataSource.traceConfig(it).updating }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(service: Class<T>): T {
        val configId = resolveConfig(service)
        // add is true only the first time an id is seen, so the check runs once per config here,
        // and later services of it skip the check.
        if (configIds.add(configId)) {
            dataSource.checkUpdate(context, configId)
        }
        // Methods are cached per proxy; another getService for the same service builds them again.
        val methods = ConcurrentHashMap<Method, ServiceMethod<*>>()
        // Proxy passes null args for a method without parameters, so an empty array is used then.
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            methods.getOrPut(method) { AdaptedServiceMethod.create<Any?, Any?>(this, method, MethodParams(configId)) }
                    .invoke(args?.let { arrayOf<Any?>(*it) } ?: emptyArray())
        } as T
    }

    /** A Subject follows the config, with its first entity or, for a Subject of a List, all; a List is read once; any other type is read once, first entity only. */
    fun getEntityAdapter(returnType: Type, annotations: Array<Annotation>): EntityAdapter<*, *> {
        // A Subject or List return type must carry a type argument; a raw one fails on argument!!.
        val raw = (returnType as? ParameterizedType)?.rawType
        val argument = (returnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
        return when (raw) {
            // Subject<List<E>> gives every entity of type E; any other Subject<E> gives the first,
            // or null when there is none.
            Subject::class.java -> (argument as? ParameterizedType)?.takeIf { it.rawType == List::class.java }
                    ?.let { TypedAdapter(it.actualTypeArguments[0], true) { entities -> entities } }
                    ?: TypedAdapter(argument!!, true) { it?.firstOrNull() }
            List::class.java -> TypedAdapter(argument!!, false) { it }
            else -> TypedAdapter(returnType, false) { it?.firstOrNull() }
        }
    }

    fun <T> getConverter(type: Type, annotations: Array<Annotation>): ConverterFactory<CoreEntity, T>? =
            EntityConverter.factory.create(type, annotations, this)

    fun getConfigInfo(configId: String): ConfigInfo = dataSource.traceConfig(configId)

    /** One provider per config, so that each new version reaches every service that reads it. */
    fun newEntityProvider(configId: String, configType: Int): EntityProvider<*> = synchronized(providers) {
        // Later calls for an id get the first provider, whatever configType they pass.
        providers.getOrPut(configId) { EntityProvider.DEFAULT.create(context, getConfigInfo(configId)) }
    }

    internal fun updateProvider(configId: String, version: Int, path: String) {
        // Does nothing when no provider was made for the id.
        providers[configId]?.updateDatabase(configId, version, path)
    }

    /** Asks for the config again, when the one at [file] is lost. */
    fun downloadConfig(configId: String, type: Int, file: File) {
        logger.warn(TAG, "config $configId (type $type) lost ${file.name}, requesting it again")
        dataSource.requestUpdate(context, listOf(configId))
    }

    /** Checks every config in use for updates. */
    fun refresh() {
        dataSource.requestUpdate(context, configIds.toList())
    }

    /** The server told of a product version: a newer one than was seen means configs changed. */
    fun notifyProductUpdated(version: Int) {
        // For example, with version 3 seen, being told 4 refreshes, while being told 3 or 2 does
        // nothing.
        if (version > productVersion().second) {
            refresh()
        }
    }

    fun productVersion(): Pair<String, Int> = Pair(productId, repository.productVersion)

    override fun ioExecutor(): ICloudHttpClient = httpClient

    override fun isTestEnv() = env == CloudEnv.TEST

    override fun log(msg: String, t: Throwable) {
        logger.info(TAG, msg, t)
    }

    /** Passes [sampleRatio] percent of the events to the statistics handler. */
    override fun report(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // nextInt(100) is 0 to 99: a ratio of 30 passes about 30 of 100 events, 0 passes none, and
        // 100 passes all.
        if (statisticHandler != null && Random().nextInt(100) < sampleRatio) {
            statisticHandler.recordCustomEvent(context, categoryId, eventId, map)
        }
    }

    override fun reportError(type: Int, configId: String, failCode: Int) {
        // Failures are sampled like every other event, so a ratio of 0 sends none.
        report(context, STAT_CATEGORY, STAT_CONFIG_FAILED,
                mapOf("product_id" to productId, "config_id" to configId, "type" to "$type", "code" to "$failCode"))
    }

    private fun resolveConfig(service: Class<*>): String {
        val (configId, type) = registry.resolve(service)
        // The registry's type is taken only while the config has none, which a negative value
        // marks.
        getConfigInfo(configId).apply { if (configType < 0) configType = type }
        return configId
    }

    private class TypedAdapter(private val type: Type, private val sync: Boolean,
                               private val pick: (List<Any?>?) -> Any?) : EntityAdapter<Any?, Any?> {
        override fun adapt(observable: EntityObservable<Any?>): Any? = observable.observe(sync, type, pick)

        override fun getEntityType(): Type = type
    }

    class Builder {
        private var area = ""
        private var productId = ""
        private var env = CloudEnv.RELEASE
        private var logLevel = LogLevel.LEVEL_WARNING
        private var buildInfo = ApkBuildInfo("", "")
        private var statisticHandler: StatisticHandler? = null
        private var sampleRatio = 0
        private var httpClient: ICloudHttpClient? = null
        private val registry = ServiceRegistry()
        private val defaultConfigs = ArrayList<Class<*>>()

        fun areaCode(area: String) = apply { this.area = area }

        fun productId(productId: String) = apply { this.productId = productId }

        fun apiEnv(env: CloudEnv) = apply { this.env = env }

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }

        fun setStatisticHandler(handler: StatisticHandler, sampleRatio: Int) = apply {
            this.statisticHandler = handler
            this.sampleRatio = sampleRatio
        }

        /** Cloud config calls nothing on the center. */
        fun setCenterBridge(bridge: CenterBridge) = this

        fun setHttpClient(client: ICloudHttpClient) = apply { this.httpClient = client }

        /** Configs checked at the start, and loaded from the asset named by their code when there is one. */
        fun setDefaultConfigs(provider: IConfigInfoProvider?, vararg classes: Class<*>) = apply {
            registry.register(provider, *classes)
            defaultConfigs += classes
        }

        /** One cloud config per product: a product built again gets the one it has. */
        fun build(context: Context): CloudConfigCtrl = synchronized(instances) {
            // Keyed by productId alone: a second build returns the first instance and ignores this
            // builder's settings.
            instances.getOrPut(productId) {
                // The application context is kept, since the instance lives on in a static map;
                // the given context is used only when that is null.
                val appContext = context.applicationContext ?: context
                // Without an http client this throws and nothing is stored for the product;
                // defaultConfigs is copied, so later changes to the builder don't reach the
                // instance.
                CloudConfigCtrl(appContext, productId, env, Logger(logLevel),
                        httpClient ?: throw IllegalStateException("setHttpClient was not called"), registry,
                        statisticHandler, sampleRatio, MatchConditions(appContext, buildInfo, area, SDK_VERSION),
                        defaultConfigs.toList())
            }
        }
    }

    companion object {
        const val SDK_VERSION = 1
        private const val TAG = "CloudConfigCtrl"
        private const val STAT_CATEGORY = "cloud_config"
        private const val STAT_CONFIG_FAILED = "config_failed"
        /**
         * Touched only inside synchronized(instances); entries are never removed.
         */
        private val instances = HashMap<String, CloudConfigCtrl>()
    }
}
