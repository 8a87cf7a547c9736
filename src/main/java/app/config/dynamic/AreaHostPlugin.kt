/*
 * Supplies a region-aware configuration host. The plugin builds the check-update URL from a
 * DynamicAreaHost. In installInterceptors it registers a parameter adapter factory, puts
 * AreaHostConverter's factory at the front of the call adapter list, and then initializes that
 * host. ConfigStateListener receives loading callbacks, keeps one ConfigTrace per config id with a
 * numeric state set by each callback, saves versions to the SettingsStore and relays every
 * callback to its own listeners. AreaHostConverter adapts results whose entity type is
 * AreaHostMatch; when no match or no domain comes back, it derives a regional host by rewriting
 * the first host label and keeps it only if DNS resolves it.
 */
package app.config.dynamic

import android.net.Uri
import app.config.dynamic.api.CallAdapter
import app.config.dynamic.api.ConfigListener
import app.config.dynamic.api.ConfigStorage
import app.config.dynamic.call.ConfigCall
import app.config.dynamic.cloudconfig.ConfigEnvironment
import cloudconfig.update.ConfigUpdateManager
import cloudconfig.update.SettingsStore
import app.config.dynamic.query.ConfigQuery
import app.config.dynamic.model.ConfigItem
import app.config.dynamic.trace.ConfigTrace
import app.logging.Logger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AreaHostPlugin(): ConfigStorage {

    companion object {
        /**
         * The bytes are turned into text as UTF-8 and placed as the middle segment of both
         * property names below.
         */
        val regionKeyBytes = byteArrayOf(111, 112, 112, 111)
        // System property names that hold the device region
        val persistRegionProp = "persist.sys.${String(regionKeyBytes, Charsets.UTF_8)}.region"
        val readonlyRegionMarkProp = "ro.${String(regionKeyBytes, Charsets.UTF_8)}.regionmark"
    }

    /**
     * getCheckUpdateUrl reads its host, and installInterceptors initializes it with the
     * CloudConfig.
     */
    private val hostConfig = DynamicAreaHost()

    override fun getCheckUpdateUrl(): String {
        val host = hostConfig.getHost()
        if(host.isNullOrEmpty()) return ""
        return "$host/v2/checkUpdate"
    }

    /**
     * Safe to call more than once: each factory is added only if the list does not already contain
     * it, but hostConfig.initialize runs on every call.
     */
    override fun installInterceptors(config: CloudConfig) {
        if(!config.serviceManager.paramAdapterFactories.contains(ParamAdapterHolder.factory)) {
            config.serviceManager.paramAdapterFactories
                .add(ParamAdapterHolder.factory)
        }
        // The converter factory goes to index 0 so it comes before any factories already
        // registered; the size check only picks add over add(0, …), which place it the same on an
        // empty list.
        if(!config.callAdapterFactories.contains(AreaHostConverter.factory)) {
            if (config.callAdapterFactories.size <= 0) config.callAdapterFactories.add(AreaHostConverter.factory)
            else config.callAdapterFactories.add(0, AreaHostConverter.factory)
        }
        hostConfig.initialize(config)
    }

    /**
     * Each override updates or creates the trace for the id before forwarding, so listeners see
     * the event after the trace state has changed.
     */
    class ConfigStateListener(
        private val configManager: ConfigUpdateManager,
        private val dirConfig: SettingsStore,
        private val logger: Logger
    ) : ConfigListener {

        /**
         * Ids reported by onConfigBuilt, kept in arrival order; traces created later read it to
         * set isPreload.
         */
        private val preloadedConfigIds = mutableListOf<String>()
        private val configTraces = ConcurrentHashMap<String, ConfigTrace>()
        /**
         * A CopyOnWriteArrayList lets listeners be added or removed while events are being
         * forwarded; each forEach walks a snapshot taken when it starts.
         */
        val listeners = CopyOnWriteArrayList<ConfigListener>()

        /**
         * Unlike the other callbacks, this one creates no trace: an unknown id is only logged,
         * forwarded and reported. A null error is replaced by an IllegalStateException that names
         * the step.
         */
        override fun onConfigLoadingFailed(configType: Int, configId: String, step: Int, error: Throwable?) {
            logger.logw("ConfigState", "onConfig loading failed.. [$configId, $configType] -> $step(message:$error)")
            configTraces[configId]?.let {
                it.step = step
                it.updateState(200)
            }
            listeners.forEach { it.onConfigLoadingFailed(configType, configId, step, error) }
            configManager.onLoadFailure(error ?: IllegalStateException("download failed, current step is $step"))
        }

        /**
         * Creates the trace on first sight, then records the step and sets state 40.
         */
        override fun onConfigLoading(configType: Int, configId: String, step: Int) {
            if(!configTraces.containsKey(configId)) {
                configTraces[configId] = ConfigTrace(dirConfig, configId)
                trace("new Trace[$configId] is create when onConfigLoading....")
            }
            configTraces[configId]?.let {
                it.step = step
                it.updateState(40)
            }
            listeners.forEach { it.onConfigLoading(configType, configId, step) }
        }

        /**
         * Records the type and sets state 20 before the provider check below, so the trace is
         * current even when configType is unknown.
         */
        override fun onConfigNewVersion(configType: Int, configId: String, version: Int) {
            if(!configTraces.containsKey(configId)) {
                configTraces[configId] = ConfigTrace(dirConfig, configId)
                trace("new Trace[$configId] is create when onConfigNewVersion....")
            }
            configTraces[configId]?.let {
                it.configType = configType
                it.updateState(20)
            }
            listeners.forEach { it.onConfigNewVersion(configType, configId, version) }
            configManager.client.print("onConfigChecked: NetWork configType:$configType, configId:$configId, version:$version", "ConfigState")

            // Types 1, 2 and 3 map to database, file and plugin-manifest providers. A provider is forced
            // to load only when the current one is of a different kind.
            when(configType) {
                1-> {
                    // A cached provider of the matching class is kept; a missing or different one
                    // is requested again with isNewInstance = true.
                    if(configManager.client.providerCache[configId] !is DbConfigStore) {
                        configManager.client.getProvider(configId, 1, isNewInstance = true)
                    }
                }
                2-> {
                    if(configManager.client.providerCache[configId] !is FileConfigLoader) {
                        configManager.client.getProvider(configId, 2, isNewInstance = true)
                    }
                }
                3-> {
                    if(configManager.client.providerCache[configId] !is ManifestLoader) {
                        configManager.client.getProvider(configId, 3, isNewInstance = true)
                    }
                }
                else-> configManager.client.print("NewWork excation configType：$configType,configId:$configId,version:$version", "ConfigCheck")
            }
        }

        /**
         * isPreload depends on whether onConfigBuilt has already listed the id; if it comes later,
         * onConfigBuilt sets the flag on the existing trace, so both orders end with the same
         * value.
         */
        override fun onHardCodeLoaded(list: List<ConfigItem>) {
            trace("on hardcoded Configs copied and preload.. $list")
            list.forEach {
                if(!configTraces.containsKey(it.configId)) {
                    configTraces[it.configId] = ConfigTrace(dirConfig, it.configId, it.configType, it.version,
                        isHardcoded = true, isPreload = preloadedConfigIds.contains(it.configId))
                    trace("new Trace[${it.configId}] is create when onHardCodeLoaded....")
                } else {
                    configTraces[it.configId]!!.apply {
                        configType = it.configType
                        version = it.version
                        isHardcoded = true
                        isPreload = preloadedConfigIds.contains(it.configId)
                    }
                }
            }
            listeners.forEach { it.onHardCodeLoaded(list) }
        }

        /**
         * The version is saved only when info is non-empty. The trace state becomes 101 for a
         * positive version and -8 for zero or below.
         */
        override fun onConfigUpdated(configType: Int, configId: String, version: Int, info: String) {
            trace("onConfigUpdated .. [$configId, $configType, $version] -> $info")
            if(info.isNotEmpty()) {
                dirConfig.saveVersion(configId, version)
            }
            if(!configTraces.containsKey(configId)) {
                configTraces[configId] = ConfigTrace(dirConfig, configId)
                trace("new Trace[$configId] is create when onConfigUpdated....")
            }
            configTraces[configId]?.let {
                it.configType = configType
                it.updateInfo = info
                it.version = version
                it.updateState(if(version > 0) 101 else -8)
            }
            listeners.forEach { it.onConfigUpdated(configType, configId, version, info) }

            // The id is removed from the client's pending codes while holding pendingLock, so this
            // check and removal do not interleave with other code that takes that lock.
            with(configManager.getClient()) {
                synchronized(pendingLock) {
                    if (pendingCodes.contains(configId)) {
                        pendingCodes.remove(configId)
                    }
                }
            }
        }

        /**
         * Kotlin's getOrPut on a ConcurrentMap may run the lambda without storing its result if
         * another thread inserts first, but it always returns the value that is in the map.
         */
        fun getOrCreateTrace(configId: String) = configTraces.getOrPut(configId) {
            ConfigTrace(dirConfig, configId).also {
                trace("new Trace[$configId] is created.")
            }
        }

        /**
         * Only ids not yet recorded are flagged and appended. For example, with preloaded [a] and
         * list [a, b], only b's trace is flagged and the list becomes [a, b], while listeners
         * still receive [a, b].
         */
        override fun onConfigBuilt(list: List<String>) {
            trace("onConfigBuild and preload.. $list")
            val newIds = mutableListOf<String>()
            list.forEach {
                if(!preloadedConfigIds.contains(it))
                    newIds.add(it)
            }
            newIds.forEach {
                configTraces[it]?.isPreload = true
            }
            preloadedConfigIds.addAll(newIds)
            listeners.forEach { it.onConfigBuilt(list) }
        }

        /**
         * Every cached item has its version saved unconditionally, unlike onConfigUpdated. Its
         * trace is created or refreshed without touching isHardcoded, then its traceInfo is
         * rewritten with the item's id, version and type, and its state is set to 1.
         */
        override fun onCacheConfigLoaded(list: List<ConfigItem>) {
            trace("onConfig cached .. $list")
            list.forEach {
                dirConfig.saveVersion(it.configId, it.version)
                if(!configTraces.containsKey(it.configId)) {
                    configTraces[it.configId] = ConfigTrace(dirConfig, it.configId, it.configType, it.version,
                        isPreload = preloadedConfigIds.contains(it.configId))
                    trace("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
                } else {
                    configTraces[it.configId]!!.apply {
                        configType = it.configType
                        version = it.version
                        isPreload = preloadedConfigIds.contains(it.configId)
                    }
                }
                configTraces[it.configId]?.let { trace ->
                    trace.setTraceInfo(trace.traceInfo.copy(it.configId, it.version, it.configType))
                    trace.updateState(1)
                }
            }
            listeners.forEach { it.onCacheConfigLoaded(list) }
        }

        /**
         * Changes no trace; the failure is only forwarded.
         */
        override fun onConfigCheckFailed(configId: String) {
            listeners.forEach { it.onConfigCheckFailed(configId) }
        }

        /**
         * A trace created here takes isPreload from the preloaded list; an existing trace only
         * moves to state 10.
         */
        override fun onConfigVersionChecking(configId: String) {
            if(!configTraces.containsKey(configId)) {
                configTraces[configId] = ConfigTrace(dirConfig, configId, isPreload = preloadedConfigIds.contains(configId))
                trace("new Trace[$configId] is create when onConfigVersionChecking....")
            }
            configTraces[configId]?.updateState(10)
            listeners.forEach { it.onConfigVersionChecking(configId) }
        }

        /**
         * Preloaded ids come first in arrival order, then traced ids not already listed. For
         * example, preloaded [a, b] and traces {b, c} give [a, b, c].
         */
        fun getAllConfigIds() = (preloadedConfigIds + configTraces.keys.filter { !preloadedConfigIds.contains(it) }).toList()

        private fun trace(message: String) = logger.logd("ConfigState", message)
    }

    class AreaHostConverter<T, R>(
        private val config: CloudConfig,
        type: Type,
        entityType: Type,
        isList: Boolean
    ) : ConfigAdapter<T, R>(config, type, entityType, isList) {

        private val logger = config.logger
        private val urlPattern = Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")
        private val hostPattern = Regex("[0-9a-zA-Z]([-.\\\\w]*[0-9a-zA-Z])*(:(0-9)*)*")

        /**
         * countryCode and areaHost are read from the query params. The body's country code, taken
         * when the body is an AreaHostMatch, is used only when the countryCode param is absent.
         */
        override fun <ResultT, ReturnT> adaptResult(callInfo: ConfigQuery, result: List<ResultT>?): ReturnT? {
            val paramList = callInfo.params
            val configCode = (paramList["config_code"]?.toString() ?: "")
            val countryCode = paramList["countryCode"]?.toString()
            val areaHost = paramList["areaHost"]?.toString()
            val (bodyCountryCode, host) = with(callInfo.data) {
                if (this is AreaHostMatch) {
                    (this.countryCode ?: "") to domain
                } else {
                    "" to ""
                }
            }
            val finalList = if (result.isNullOrEmpty()) {
                logTrace("①>> 未查询到匹配的国家码和对应域名", configCode)
                buildFallbackHosts(configCode, countryCode ?: bodyCountryCode, areaHost)
            } else {
                // Every AreaHostMatch in the result gets matchState 1. One with an empty domain
                // but a region is replaced by the first fallback entry built for that region.
                result.map {
                    if(it is AreaHostMatch) {
                        it.matchState = 1
                        if (it.domain.isNullOrEmpty() && it.region.isNotEmpty()) {
                            return@map buildFallbackHosts(configCode, it.region, areaHost)?.firstOrNull()
                        }
                    }
                    it
                }.also {
                    logTrace("①>> 查询匹配的国家码和对应域名为： $result", configCode)
                }
            }
            return super.adaptResult(callInfo, finalList)
        }

        /**
         * The returned host is not taken from a lookup table: it is built from areaHost and kept
         * only when DNS resolves the rewritten name. No network, a blank host, or a host that
         * fails urlPattern each log a message and end with an empty list.
         */
        private fun buildFallbackHosts(configId: String?, region: String, host: String?): List<AreaHostMatch>? {
            if(ConfigEnvironment.DeviceInfoProvider.getNetworkType(config.context) == "UNKNOWN"){
                logTrace("②>> 降级拼接域名失败，无可用网络", configId)
            } else {
                // urlPattern must match the whole string and needs at least one dot after the
                // first label, so "example.com" passes and "localhost" does not.
                if(!host.isNullOrEmpty() && urlPattern.matches(host)){
                    // The regex match, on what follows the scheme, is tried first, and Uri parsing
                    // is used only when it finds nothing. If neither gives a host, the function
                    // returns null rather than an empty list.
                    var hostName = hostPattern.find(host.substringAfter("://"), 0)?.groupValues?.get(0) ?: Uri.parse(host).host
                    hostName?.let {
                        // The prefix is the text before the first dot, so "api.example.com" gives
                        // "api".
                        val domainPrefix = it.split(".")[0]
                        val regionName = "${domainPrefix}-${region.toLowerCase()}"
                        // Every occurrence of the prefix is rewritten in the resolved
                        // name. For example, "api.example.com" with region "IN" becomes
                        // "api-in.example.com".
                        hostName = it.replace(domainPrefix, regionName)

                        return try {
                            // getAllByName does a blocking DNS lookup on the calling thread. Any
                            // exception is turned into an empty array, so a failed lookup takes
                            // the empty-list branch.
                            InetAddress.getAllByName(hostName)
                        } catch (e: Exception) {
                            listOf<InetAddress>().toTypedArray()
                        }.let {
                            if(it.isNotEmpty()) {
                                logTrace("②>> 使用域名降级策略, 尝试拼接域名: $hostName", configId)
                                listOf(AreaHostMatch(
                                    region,
                                    host.replace(domainPrefix, "$domainPrefix-${region.toLowerCase()}"),
                                    region,
                                    2
                                ))
                            } else {
                                logTrace("②>> 降级拼接域名失败，未知的域名: $hostName", configId)
                                listOf()
                            }
                        }
                    }
                    // No host name could be taken from the area host
                    return null
                }
                logTrace("②>> 降级拼接域名失败，未知的域名: $host", configId)
            }
            return listOf()
        }

        private fun logTrace(message: String, configId: String?) {
            logger.loge("DynamicAreaHost[$configId]", message)
        }

        companion object {
            /**
             * Three declared types are accepted. AreaHostMatch, or List<AreaHostMatch>, gives
             * isList false with the raw type as entity type. ConfigCall<AreaHostMatch>, or
             * ConfigCall<List<AreaHostMatch>>, gives isList true. Anything else, such as String or
             * ConfigCall<String>, returns null.
             */
            val factory = object : CallAdapter.Factory() {

                override fun createCallAdapter(
                    type: Type,
                    annotations: Array<Annotation>,
                    config: CloudConfig
                ): CallAdapter<*, *>? {
                    val rawType = getRawType(type)
                    if(resolveEntityType(type, rawType) == AreaHostMatch::class.java) {
                        return AreaHostConverter<Any, Any>(config, type, rawType, false)
                    } else if(type !is ParameterizedType) {
                        return null
                    }
                    val paramType = getParameterUpperBound(0, type)
                    val entityType = getRawType(paramType)
                    return if(rawType == ConfigCall::class.java
                        && resolveEntityType(paramType, entityType) == AreaHostMatch::class.java) {
                        AreaHostConverter<Any, Any>(config, type, entityType, true)
                    } else null
                }

                // Unwraps one level of List, so List<AreaHostMatch> resolves to AreaHostMatch
                // while any other raw type is returned unchanged.
                private fun resolveEntityType(type: Type, rawType: Type) = if(rawType == List::class.java) getRawType(getParameterUpperBound(0, type as ParameterizedType)) else rawType
            }
        }
    }

}
