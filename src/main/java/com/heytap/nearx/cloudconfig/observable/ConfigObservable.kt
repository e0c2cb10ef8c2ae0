/*
 * Connects a config's status callbacks to a lazily built subject so that callers get query results
 * for a config entry, either once or every time the config changes. observe either runs query at
 * once or registers this object with configInfo and returns a mapped stream that repeats query on
 * each dispatched event. invoke takes status codes, decides through the shared fired flag whether
 * to dispatch, and notifyFired pushes the event. query builds QueryArgs from the call arguments,
 * passes them through an optional QueryConverter, reads from the entity provider and falls back to
 * the default value.
 */
package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.ConverterFactory
import com.heytap.nearx.cloudconfig.service.EntityProvider
import com.heytap.nearx.cloudconfig.api.QueryConverter
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.observable2.Subject as Observable
import com.heytap.nearx.cloudconfig.observable2.Scheduler
import com.heytap.nearx.cloudconfig.observable2.Subscriber2
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description : 观察者被观察者通道. 观察者订阅后 监听fireEvent
 */
internal class ConfigObservable<T>(private val cloudConfig: CloudConfigCtrl,
                                   private val methodParams: MethodParams,
                                   private val entityConverter: ConverterFactory<CoreEntity, T>) : EntityObservable<T>, Subscriber2<Int>, (Int) -> Unit {

    /**
     * Stays null until setArgs is called, so every param handler then receives null.
     */
    private var args: Array<out Any?>? = null

    /**
     * Looked up once from the config id; logging, observer registration and status checks all use
     * this same instance.
     */
    private val configInfo: ConfigInfo = cloudConfig.getConfigInfo(methodParams.configId())

    /**
     * @Description : 当前的observable 是否已经有应答 @fireEvent
     */
    private val fired: AtomicBoolean = AtomicBoolean()

    /**
     * @Description : 读取配置数据的provider
     */
    private val entityProvider: EntityProvider<*> = cloudConfig.newEntityProvider(methodParams.configId(), configInfo.configType())

    /**
     * @Description : 子观察者存储
     */
    private val observable by lazy(ObservableFactory())

    /**
     * Returns this for chaining; it must run before observe for the handlers to see the arguments.
     */
    fun setArgs(args: Array<out Any?>): ConfigObservable<T> {
        this.args = args
        return this
    }

    /**
     * Null stays null, a List is returned as it is, and any other object is wrapped, so "a"
     * becomes ["a"].
     */
    private fun toList(entity: Any?): List<T>? {
        return if (entity != null) {
            if (entity is List<*>) {
                entity as List<T>
            } else {
                listOf(entity) as List<T>
            }
        } else null
    }

    /**
     * @Description : 当事件触发时 执行查询数据事件
     */
    private fun query(entityType: Type): List<T>? {
        //经过内部加法 这里肯定不为空
        methodParams ?: return null
        var defaultEntity: Any? = null
        try {
            val queryArgs = QueryArgs(entityType)
            // Each handler takes the argument at its own parameter position, so a null handler
            // skips its argument and the later handlers still get theirs.
            methodParams.paramHandlers()?.forEachIndexed { argIndex, paramHandler ->
                paramHandler?.handle(queryArgs, args?.get(argIndex))
            }
            // Only a non-empty map with a QueryConverter is rewritten, and it is replaced in place
            // so the provider reads the converted params.
            queryArgs.queryParams().takeIf { !it.isNullOrEmpty() }?.let { paramMap ->
                if (entityConverter is QueryConverter<*, *>) {
                    val encodeParam = (entityConverter as QueryConverter<Map<String, String>, Map<String, String>>).convertQuery(paramMap)
                    with(queryArgs.queryParams()) {
                        this.clear()
                        this.putAll(encodeParam)
                    }
                }
            }
            // Result params are rewritten the same way with the same convertQuery call.
            queryArgs.resultParams().takeIf { !it.isNullOrEmpty() }?.let { resMap ->
                if (entityConverter is QueryConverter<*, *>) {
                    val decode = (entityConverter as QueryConverter<Map<String, String>, Map<String, String>>).convertQuery(queryArgs.resultParams())
                    with(queryArgs.resultParams()) {
                        this.clear()
                        this.putAll(decode)
                    }
                }
            }
            // Captured before the provider call, so a provider exception still returns the
            // default; an exception before this line leaves it null and query returns null.
            defaultEntity = queryArgs.defaultValue()
            cloudConfig.logger().warn("TAG: DataProvider",
                    "ConfigID\uff1a${methodParams.configId()} ConfigType\uff1a${configInfo.configType()} provider\uff1a${entityProvider.javaClass.name}")
            return if (entityProvider is QueryProvider<*>) {
                val result = entityProvider
                        .query(queryArgs)
                        .filterNotNull()
                        .map { entityConverter.convert(it as CoreEntity)!! }
                // An empty converted result falls back to the default value, wrapped by toList.
                if (result.isEmpty()) {
                    toList(queryArgs.defaultValue())
                } else {
                    result
                }
            } else {
                // These provider results bypass entityConverter; an unknown provider type gives an
                // empty list rather than null, so observe reports no error.
                when (entityProvider) {
                    is ArrayEntityProvider ->
                        toList(entityProvider.query(queryArgs))

                    is CollectionEntityProvider ->
                        toList(entityProvider.query(queryArgs))
                    else -> emptyList()
                }
            }
        } catch (ex: Exception) {
            cloudConfig.logger().warn("Query", "query entities failed , reason is $ex")
        }
        // Reached only after an exception.
        return toList(defaultEntity)
    }


    /**
     * The empty-string payload is ignored; subscribers re-run query in the map below, and fired
     * makes later non-success statuses be ignored.
     */
    private fun notifyFired(msg: String) {
        observable.dispatchNext("")
        fired.set(true)
        cloudConfig.logger().debug("Observable", msg)
    }

    override fun <R> observe(sync: Boolean, entityType: Type, adapter: (List<T>?) -> R): R {
        // With sync false the query runs once on the calling thread and no observer is registered.
        if (!sync) {
            return adapter(query(entityType))
        }
        // This object, whose invoke takes status codes, is registered so that status changes reach
        // invoke and, through notifyFired, the stream.
        configInfo.registerObserver(this)
        with(observable) {
            // The returned object is cast to R, so the adapter-wrapped stream type must match what
            // the caller expects.
            return observeOn(Scheduler.io())
                    .map {
                        val entities = query(entityType)
                        // A null list comes only from a failed query with no default; the error is
                        // dispatched and the map emits null.
                        if (entities == null) {
                            this@ConfigObservable.onError(IllegalStateException(configInfo.errorMessage()))
                            null
                        } else {
                            adapter(entities)
                        }
                    } as R
        }
    }

    override fun onError(e: Throwable) {
        observable.dispatchError(e)
    }

    /**
     * Success or an update dispatches every time; other statuses dispatch only once the controller
     * is initialized and nothing has fired yet.
     */
    @Suppress("CheckResult")
    override fun invoke(optStatus: Int) {
        cloudConfig.logger().debug("Observable", "do real invoke ...")
        if (ConfigStatus.isSuccess(optStatus) || configInfo.isUpdated(optStatus)) {
            notifyFired("fireEvent when success $optStatus...")
        } else if (cloudConfig.isInitialized() && !fired.get()) {
            // An existing config dispatches only while no update is running, so it is not sent
            // ahead of the newer data.
            if (ConfigStatus.isExist(optStatus) && !cloudConfig.isUpdating()) {
                notifyFired("fireEvent when no fired exist $optStatus...")
            } else if (ConfigStatus.isFailed(optStatus)) {
                notifyFired("fireEvent when no fired failed $optStatus...")
            } else {
                cloudConfig.logger().debug("Observable", "on invoke miss.. $optStatus")
            }
        } else {
            cloudConfig.logger().debug("Observable", "on invoke fired useless.. $optStatus")
        }
    }

    /**
     * 保存观察者的对应关系 返回一个可执行体
     */
    private inner class ObservableFactory : () -> Observable<String> {

        override fun invoke(): Observable<String> {
            // UnregisterAction removes this ConfigObservable from configInfo, so status callbacks
            // stop reaching invoke.
            return Observable.create(SubjectSubscribe(this), UnregisterAction())
        }

        /**
         * 解除观察者
         */
        private inner class UnregisterAction : () -> Unit {
            override fun invoke() {
                configInfo.unregisterObserver(this@ConfigObservable)
                cloudConfig.logger().debug("Observable", "unregister self...........")
            }
        }
    }

}
