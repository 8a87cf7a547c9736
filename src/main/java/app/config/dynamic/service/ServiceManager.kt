/*
 * Config code and type come from an explicit registration, else from the interface's own parser,
 * else from the default parser. Proxies are cached per interface and code, so repeated lookups
 * return one instance. Before handing a query to the call adapter, each call makes sure a file or
 * manifest provider for that config has a change listener. The adapter is chosen from the method's
 * full return type and annotations.
 */
package app.config.dynamic.service

import app.config.dynamic.CloudConfig
import app.config.dynamic.ConfigFileCache
import app.config.dynamic.FileChangeHandler
import app.config.dynamic.FileConfigLoader
import app.config.dynamic.ManifestLoader
import app.config.dynamic.api.CallAdapter
import app.config.dynamic.api.ConfigParser
import app.config.dynamic.call.ConfigCall
import app.config.dynamic.query.ConfigQuery
import cloudconfig.adapter.ParamAdapterFactory
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Makes the proxies of config interfaces. Each call becomes a [ConfigQuery] for the interface's
 * config: annotated arguments go in through the parameter adapter factories, an unannotated one
 * becomes the query's data; the client's call adapter then loads and shapes the result.
 */
class ServiceManager(val cloudConfig: CloudConfig) {
    val configParsers: MutableMap<Class<*>, ConfigParser> = ConcurrentHashMap()
    val registeredServices: MutableMap<Class<*>, Pair<String, Int>> = ConcurrentHashMap()
    val paramAdapterFactories: MutableList<ParamAdapterFactory> = CopyOnWriteArrayList()
    val providerCallbacks = ConfigFileCache(cloudConfig, cloudConfig.logger)
    private val proxies = ConcurrentHashMap<Pair<Class<*>, String>, Any>()

    /**
     * A registration in registeredServices wins over parsing; a class with no parser of its own
     * falls back to ConfigParser.DEFAULT.
     */
    fun configInfo(service: Class<*>): Pair<String, Int> =
        registeredServices[service] ?: (configParsers[service] ?: ConfigParser.DEFAULT).configInfo(service)

    @Suppress("UNCHECKED_CAST")
    fun <T> newInstance(service: Class<T>): T = getOrCreate(service, configInfo(service).first) as T

    /**
     * This is Kotlin's ConcurrentMap getOrPut: under a race two proxies may be built, but only the
     * stored one is returned.
     */
    fun getOrCreate(clazz: Class<*>, id: String): Any = proxies.getOrPut(clazz to id) {
        // Object methods such as equals, hashCode and toString run on this ServiceManager, not as
        // a config query.
        Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray()))
            else call(clazz, id, method, args ?: emptyArray())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun call(clazz: Class<*>, id: String, method: Method, args: Array<Any?>): Any? {
        // The return type is unwrapped. ConfigCall<List<Foo>> gives type List<Foo>, raw List and
        // entity Foo; a plain Foo gives Foo for both raw and entity.
        var type = method.genericReturnType
        if (rawType(type) == ConfigCall::class.java) type = (type as ParameterizedType).actualTypeArguments[0]
        val raw = rawType(type)
        val entity = if (raw == List::class.java && type is ParameterizedType) rawType(type.actualTypeArguments[0]) else raw
        // typeArgs is ordered as entity first, then raw type.
        val query = ConfigQuery(id, configInfo(clazz).second, arrayOf(entity, raw))
        // This is set before the adapters run, so an adapter may overwrite config_code.
        query.params["config_code"] = id
        // For each parameter, the first annotation that any factory supports is taken. The first
        // factory that supports that annotation then builds the adapter which writes the argument
        // into the query.
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            val annotation = annotations.firstOrNull { a -> paramAdapterFactories.any { it.supports(a) } }
            // If several arguments have no supported annotation, data keeps the last one.
            if (annotation == null) query.data = args[i]
            else paramAdapterFactories.first { it.supports(annotation) }
                .createAdapter<Any>(cloudConfig, method, i, method.genericParameterTypes[i], annotations, annotation)
                .apply(query, args[i])
        }
        // Only FileConfigLoader and ManifestLoader get a listener, and only when they have none
        // yet. All of them share providerCallbacks.
        when (val provider = cloudConfig.getProvider(id, query.configType)) {
            is FileConfigLoader -> if (provider.listener == null) provider.listener = FileChangeHandler(providerCallbacks)
            is ManifestLoader -> if (provider.listener == null) provider.listener = FileChangeHandler(providerCallbacks)
        }
        // The adapter is looked up with the method's full return type, including any ConfigCall
        // wrapper.
        return (cloudConfig.callAdapter(method.genericReturnType, method.annotations) as CallAdapter<Any, Any>).adapt(query)
    }

    /**
     * Type variables, wildcards and generic array types all map to Any.
     */
    private fun rawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        else -> Any::class.java
    }
}
