/*
 * Turns a reflected interface method into a callable backed by a cloud-config observable. The
 * factory first resolves an entity adapter from the method's generic return type and annotations.
 * It then gets a converter for the adapter's entity type and wraps it, with the method params, in
 * a ConfigObservable. Each invocation stores the arguments on that observable and passes what
 * setArgs returns to the adapter.
 */
package com.heytap.nearx.cloudconfig.observable

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.ServiceMethod
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.util.ErrorUtils
import com.heytap.nearx.cloudconfig.api.ConverterFactory
import com.heytap.nearx.cloudconfig.service.EntityAdapter
import java.lang.reflect.Method
import java.lang.reflect.Type

class AdaptedServiceMethod<ResultT, ReturnT> private constructor(private val adapter: EntityAdapter<ResultT, ReturnT>, private val call: ConfigObservable<ResultT>) : ServiceMethod<ReturnT>() {

    override fun invoke(args: Array<Any?>): ReturnT {
        return adapter.adapt(call.setArgs(args))
    }

    companion object Factory {

        private fun <ResultT, ReturnT> parseAdapter(cloudConfig: CloudConfigCtrl, method: Method): EntityAdapter<ResultT, ReturnT> {
            try {
                return cloudConfig.getEntityAdapter(method.genericReturnType, method.annotations) as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // Only RuntimeException is wrapped, and the error names the failing method and its
                // generic return type.
                throw ErrorUtils.newError(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }
        }

        private fun <EntityT> parseConverter(cloudConfig: CloudConfigCtrl, method: Method, type: Type): ConverterFactory<CoreEntity, EntityT> {
            val annotations = method.annotations
            try {
                // A null converter makes !! throw a NullPointerException, a RuntimeException, so
                // it is rewrapped below like any other lookup failure.
                return cloudConfig.getConverter(type, annotations)!!
            } catch (e: RuntimeException) {
                throw ErrorUtils.newError(method, e, "Unable to just converter for %s", type)
            }

        }

        fun <ResultT, ReturnT> create(cloudConfig: CloudConfigCtrl, method: Method, params: MethodParams): AdaptedServiceMethod<ResultT, ReturnT> {
            val adapter = parseAdapter<ResultT, ReturnT>(cloudConfig, method)
            // The converter lookup needs the adapter's entity type, so the adapter must be
            // resolved first.
            val converter = parseConverter<ResultT>(cloudConfig, method, adapter.getEntityType())
            val entityObservable = ConfigObservable(cloudConfig, params, converter)
            return AdaptedServiceMethod(adapter, entityObservable)
        }
    }
}
