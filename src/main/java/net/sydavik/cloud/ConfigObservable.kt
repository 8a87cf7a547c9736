package net.sydavik.cloud

import app.config.dynamic.CloudConfig
import app.config.dynamic.api.CallAdapter
import app.config.dynamic.isUpdatedState
import app.config.dynamic.query.ConfigQuery
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A config read that a subscriber gets now and again after each update of the config.
 */
class ConfigObservable<T>(private val config: CloudConfig, private val configCode: String, private val read: () -> T?) {

    /**
     * The subscriber is called once right away if the read gives a value, then after each update.
     * A null read is skipped.
     */
    fun subscribe(subscriber: (T) -> Unit) {
        read()?.let(subscriber)
        val trace = config.traceConfig(configCode)
        trace.registerObserver {
            if (trace.state.isUpdatedState) read()?.let(subscriber)
        }
    }

    companion object {
        /** Adapts config interface methods returning ConfigObservable<X> through the adapter of X. */
        @JvmField
        val FACTORY: CallAdapter.Factory = object : CallAdapter.Factory() {
            override fun createCallAdapter(type: Type, annotations: Array<Annotation>, config: CloudConfig): CallAdapter<*, *>? {
                // Returning null lets other factories handle any other return type.
                if (getRawType(type) != ConfigObservable::class.java || type !is ParameterizedType) return null
                val innerType = getParameterUpperBound(0, type)
                val inner = config.callAdapter(innerType, annotations)
                val raw = getRawType(innerType)
                // A list read with no configs yet gives an empty list, so a subscriber hears of it.
                val none = if (raw == List::class.java) emptyList<Any>() else null
                // For List<CloudConfigEntry>, raw is List and entity is CloudConfigEntry. For a
                // plain X, both are X.
                val entity = if (raw == List::class.java && innerType is ParameterizedType) getRawType(getParameterUpperBound(0, innerType)) else raw
                return object : CallAdapter<Any, ConfigObservable<Any>> {
                    override fun adapt(query: ConfigQuery): ConfigObservable<Any> {
                        // The query was made for the method's return type; the read inside returns innerType.
                        query.typeArgs[0] = entity
                        query.typeArgs[1] = raw
                        return ConfigObservable(config, query.configCode) { inner.adapt(query) ?: none }
                    }
                }
            }
        }
    }
}
