package app.config.dynamic

import android.content.Context
import app.common.LogLevel
import app.logging.Logger
import app.config.dynamic.CloudEnv as ApiEnv
import app.config.dynamic.api.Analytics
import app.config.dynamic.api.CallAdapter
import app.config.dynamic.api.ConfigParser
import app.config.dynamic.api.DataSource
import app.config.dynamic.api.ErrorHandler
import app.config.dynamic.api.ConfigStorage as HostProvider
import app.config.dynamic.api.Interceptor
import app.config.dynamic.api.Provider
import app.config.dynamic.api.Region
import app.config.dynamic.api.Reporter
import app.config.dynamic.service.ServiceManager
import app.config.dynamic.trace.ConfigTrace
import cloudconfig.update.ConfigUpdateManager
import cloudconfig.update.SettingsStore
import app.config.dynamic.update.task.TaskDispatcher
import app.config.env.AreaHost
import app.config.env.LoginChecker
import app.config.net.HttpClient
import app.config.dynamic.cloudconfig.retry.ConfigStore
import app.config.dynamic.storage.StorageService
import com.heytap.nearx.cloudconfig.state.RequestState
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Central client object: built only through Builder, it owns the config store, the update manager,
 * the provider cache and a registry of injected services looked up by class name. It satisfies
 * ErrorHandler and Reporter by forwarding each call to whichever matching service was registered,
 * so both become no-ops when none was injected.
 */
class CloudConfig private constructor(
    val context: Context, private val apiEnv: ApiEnv, @JvmField val logger: Logger, grayPercent: Int,
    private val providerFactory: Provider.Factory<*>, private val dataSourceFactory: DataSource.Factory,
    val callAdapterFactories: MutableList<CallAdapter.Factory>, val interceptors: MutableList<Interceptor>,
    private val serviceClasses: List<Class<*>>, val productId: String, signatureKey: String,
    val matchConditions: ConditionParams, private val debugMode: Boolean, private val autoUpdate: Boolean
) : ErrorHandler,
    Reporter {

    companion object InstanceHelper {

        /* 获取已初始化的实例列表*/
        @JvmStatic
        val instances: MutableMap<BuildKey, WeakReference<CloudConfig>> by lazy {
            // Insertion-ordered map whose values are weak references, so an entry does not by
            // itself keep a CloudConfig alive; a caller must handle a reference that returns null.
            LinkedHashMap<BuildKey, WeakReference<CloudConfig>>()
        }

        // 检查版本入口
        private fun requestUpdate(cloudConfig: CloudConfig, keyList: List<String> = ArrayList()): Boolean {
            val manager = cloudConfig.dataSourceManager
            val context = cloudConfig.context
            // Merges the caller's keys with every config id the state listener already knows. For
            // example, keyList ["a"] and known ids ["a","b"] give ["a","a","b"], which distinct()
            // reduces to ["a","b"] before the single checkUpdate call.
            val keys = keyList + manager.stateListener.getAllConfigIds()
            // With no keys at all no request is made and the result is false, leaving
            // lastUpdateTime untouched.
            val success = when {
                keys.isNotEmpty() -> manager.getClient().checkUpdate(context, keys.distinct())
                else -> false
            }
            // Only a successful check moves the timestamp, so a failed check does not open the
            // 120000 ms waiting window in canRequestUpdate.
            if (success) cloudConfig.lastUpdateTime = System.currentTimeMillis()
            return success
        }

        private fun log(cloudConfig: CloudConfig, msg: String) = cloudConfig.logger.info("CloudConfig", msg)
    }

    /**
     * Accessing this before it is assigned throws UninitializedPropertyAccessException, because
     * lateinit has no default.
     */
    lateinit var requestState: RequestState
    /**
     * Milliseconds of the last successful update check. The starting value 0 makes the first
     * time-window test in canRequestUpdate pass.
     */
    var lastUpdateTime: Long = 0

    private val stateListeners = listOf(Builtin.DefaultDataSource.STATE_LISTENER)
    val serviceManager = ServiceManager(this)
    private val serviceRegistry = ServiceRegistry()
    /**
     * Keyed by module id. getProvider reads it on a normal lookup and always writes the provider
     * it creates, including for isNewInstance requests.
     */
    val providerCache = ConcurrentHashMap<String, Provider<*>>()
    private val configStore =
        SettingsStore(context, apiEnv, productId, signatureKey, matchConditions.toString(), logger, autoUpdate)
    val dataSourceManager = ConfigUpdateManager(
        this,
        productId,
        grayPercent,
        configStore,
        matchConditions
    )
    /**
     * Stays false until Builder.build has started the data source. getProvider only starts a fetch
     * for missing configs once this is true.
     */
    private val initialized = AtomicBoolean(false)

    fun callAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        val skipPast: CallAdapter.Factory? = null
        // skipPast is null and the list holds non-null factories, so indexOf returns -1 and the
        // search starts at index 0. The first factory returning a non-null adapter wins; if none
        // does, the exception lists every factory that was tried.
        val start = callAdapterFactories.indexOf(skipPast) + 1
        for (i in start until callAdapterFactories.size) {
            val adapter = callAdapterFactories[i].createCallAdapter(returnType, annotations, this)
            if (adapter != null) return adapter
        }
        val builder = StringBuilder("Could not locate call adapter for ")
            .append(returnType)
            .append(".\n")
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * The lookup key is the class name that registerService stored. When nothing is registered the
     * result is null.
     */
    fun <T> getService(clazz: Class<T>): T? = serviceRegistry.services[clazz.name] as? T

    /**
     * Returns the cached provider unless isNewInstance is set or nothing is cached. Otherwise it
     * creates one, may trigger a fetch of a missing config, wires change observers and then caches
     * the result.
     */
    fun getProvider(moduleId: String, defaultType: Int, isNewInstance: Boolean = false): Provider<*>? {
        val result: Provider<*>?
        if (!isNewInstance && providerCache.containsKey(moduleId)) {
            result = providerCache[moduleId]
        } else {
            val trace = traceConfig(moduleId)
            // A configType of 0 counts as unset and is replaced by the caller's default type.
            if (trace.configType == 0) trace.configType = defaultType
            if (initialized.get() && !trace.state.isNormalState && trace.state < 10 && initialized.get()) {
                val loggedIn = isLoggedIn()
                // 本地没有该配置时，若没有正在进行的请求则主动拉取
                if (dataSourceManager.settings.getVersion(moduleId, -1) <= 0) {
                    // Running tasks are searched before ready tasks. A request is only issued when
                    // neither list already holds this config id, which avoids duplicate requests.
                    val dispatcher = TaskDispatcher.instance
                    val task = dispatcher.runningTasks.firstOrNull { it.configId == moduleId }
                        ?: dispatcher.readyTasks.firstOrNull { it.configId == moduleId }
                    if (task == null) {
                        // The login check comes from isLoggedIn. If that check
                        // fails, the failure goes to the state listener with code -4 instead of
                        // starting a request.
                        if (!loggedIn) {
                            dataSourceManager.stateListener.onConfigLoadingFailed(
                                0, moduleId, -4,
                                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                            )
                        } else {
                            dataSourceManager.getClient().checkUpdate(context, listOf(moduleId))
                        }
                    }
                }
            }
            // Any later trace change reaches the provider only while the trace is in a normal or
            // miss state.
            val provider = providerFactory.create(context, trace)
            trace.registerObserver {
                if (trace.state.isNormalState || trace.state.isMissState) {
                    provider.onConfigChanged(trace.configId, trace.version, trace.path)
                }
            }
            val callbacks = serviceManager.providerCallbacks
            // The observer is replaced only when it differs. If the config is already normal or
            // updated, the provider is notified at once, so the callbacks see the current data
            // without waiting for the next change.
            if (provider is Builtin.EntityProvider<*>) {
                val observer = Builtin.EntityObserver(callbacks)
                if (provider.observer != observer) {
                    provider.observer = observer
                    if (provider.trace.state.isNormalState || provider.trace.state.isUpdatedState) {
                        provider.notifyObserver()
                    }
                }
            }
            // File providers follow the same rule, passing the config id and the file straight to
            // the new observer.
            if (provider is Builtin.FileProvider) {
                val observer = FileChangeHandler(callbacks)
                if (provider.observer != observer) {
                    provider.observer = observer
                    if (provider.trace.state.isNormalState || provider.trace.state.isUpdatedState) {
                        provider.observer?.invoke(provider.configId, provider.file)
                    }
                }
            }
            // This overwrites any earlier entry, so after an isNewInstance call later cached
            // lookups return the newest provider.
            providerCache[moduleId] = provider
            result = provider
        }
        return result
    }

    fun traceConfig(configId: String): ConfigTrace {
        return dataSourceManager.stateListener.getOrCreateTrace(configId)
    }

    /**
     * A null parser or ConfigParser.DEFAULT is ignored. Each class must yield a non-empty config
     * code: under TEST this throws, under RELEASE it is only logged and registration continues,
     * and other environments do nothing.
     */
    fun registerConfigParser(configParser: ConfigParser?, vararg clazz: Class<*>) {
        if (configParser != null && configParser != ConfigParser.DEFAULT) {
            for (service in clazz) {
                val configCode = configParser.configInfo(service).first
                if (configCode.isNullOrEmpty()) {
                    val message = "custom configParser ${service.name} configCode must not be null or empty !!!"
                    if (apiEnv == ApiEnv.TEST) throw IllegalArgumentException(message)
                    if (apiEnv == ApiEnv.RELEASE) logger.error("ConfigError", message)
                }
            }
            // Classes that already have a parser keep it, so the first registration for a class
            // wins.
            val unregistered = ArrayList<Class<*>>()
            for (service in clazz) {
                if (!serviceManager.configParsers.containsKey(service)) unregistered.add(service)
            }
            for (service in unregistered) {
                serviceManager.configParsers[service] = configParser
            }
        }
    }

    /**
     * A null service is silently skipped, which lets Builder pass its optional services directly.
     * A service of the wrong type throws, and a new registration for the same class name replaces
     * the old one.
     */
    fun <T> registerService(clazz: Class<T>, service: T?) {
        service?.let {
            if (!clazz.isInstance(it)) {
                throw IllegalArgumentException("make sure you have correct service, current $it is not instance of $clazz")
            }
            serviceRegistry.services[clazz.name] = it
        }
    }

    fun canRequestUpdate(isImmediately: Boolean): Boolean {
        if (!isLoggedIn()) return false
        // Requires more than 120000 ms since the last success unless isImmediately is true. For
        // example, a check 60000 ms after the last success is refused, while one at 130000 ms goes
        // ahead.
        val canUpdate = System.currentTimeMillis() - lastUpdateTime > 120000 || isImmediately
        if (!canUpdate) {
            logger.info("Update($productId)", "you has already requested in last 90 seconds [Gateway version checker] from CheckUpdate")
            return false
        }
        return requestUpdate(this)
    }

    @JvmName(name = "innerConfigInfo")
    internal fun innerConfigInfo(service: Class<*>): Pair<String, Int> {
        return serviceManager.configInfo(service)
    }

    /**
     * With no ErrorHandler registered, the error is dropped.
     */
    override fun onUnexpectedException(errMsg: String, throwable: Throwable) {
        getService(ErrorHandler::class.java)?.onUnexpectedException(errMsg, throwable)
    }

    /**
     * > **参数：**
     * >   - `context` 上下文
     * >   - `eventId` 事件 id
     * >   - `eventKey`事件 key
     * >   - `keyValues` 事件 key 对应的 value
     */
    override fun recordCustomEvent(context: Context, eventId: String, eventKey: String, keyValues: Map<String, String>) {
        //不需提前判空 - null -- 上层未注入相关实现
        getService(Analytics::class.java)?.recordCustomEvent(context, 0 /* app id placeholder */, eventId, eventKey, keyValues)
    }

    fun print(msg: Any, tag: String?) {
        // A null tag becomes the text "null" through toString.
        logger.debug(tag.toString(), msg.toString())
    }

    fun <T> create(service: Class<T>): T = serviceManager.newInstance(service)

    fun isDebugEnv(): Boolean = apiEnv.isDebug()

    /**
     * 检查更新
     */
    fun checkUpdate(): Boolean = canRequestUpdate(false)

    fun isLoggedIn(): Boolean {
        // True only when a LoginChecker is registered and it reports itself available.
        return getService(LoginChecker::class.java)?.isAvailable() == true
    }

    class Builder {
        var hostProvider: HostProvider? = null
        var classes: Array<out Class<*>>? = null
        var errorHandler: ErrorHandler? = null
        var analytics: Analytics? = null
        var apiEnv: ApiEnv = ApiEnv.RELEASE
        var logLevel: LogLevel = LogLevel.LEVEL_ERROR
        var region: Region = Region.CN
        var productId: String = ""
        var signatureKey: String = ""
        var interceptors: MutableList<Interceptor> = ArrayList()
        var grayPercent: Int = 100
        var configParser: ConfigParser? = ConfigParser.DEFAULT
        var providerFactory: Provider.Factory<*> = Provider.DEFAULT_FACTORY
        var dataSourceFactory: DataSource.Factory = Builtin.DefaultDataSource.FACTORY
        var callAdapterFactories: List<CallAdapter.Factory> = mutableListOf(Builtin.DefaultCallAdapter.FACTORY)
        var apkBuildInfo: ApkBuildInfo = ApkBuildInfo()
        var areaHost: AreaHost = AreaHost.DEFAULT
        var loginChecker: LoginChecker = LoginChecker.DEFAULT
        var requestClient: HttpClient? = null

        /**
         * Creates the client with its services (the request client, the host provider as storage,
         * an in-memory retry store, the login checker, error handler and analytics), installs the
         * host provider, starts the data source and checks for updates.
         */
        fun build(context: Context): CloudConfig {
            val info = apkBuildInfo
            // The country code is set to the same region value that is passed into the
            // constructor.
            val conditions = ConditionParams(
                productId, "", context.packageName, info.adg, info.channelId, info.buildNo, info.region, 0, "", "", 0, 0, info.customParams
            ).apply { countryCode = info.region }
            // When no host provider was given, an AreaHostPlugin is used. It is both registered as
            // StorageService and asked to install interceptors.
            val host = hostProvider ?: AreaHostPlugin()
            // The application context is preferred when available. The lists are copied, so later
            // changes to the Builder do not reach the client. Debug mode follows the environment,
            // and auto-update is always on.
            val client = CloudConfig(
                context.applicationContext ?: context, apiEnv, Logger(logLevel), grayPercent, providerFactory, dataSourceFactory,
                callAdapterFactories.toMutableList(), interceptors.toMutableList(), classes?.toList() ?: emptyList(), productId, signatureKey,
                conditions, apiEnv.isDebug(), true
            )
            // A null request client, error handler or analytics is skipped by registerService, so
            // these services stay absent.
            client.registerService(HttpClient::class.java, requestClient)
            client.registerService(StorageService::class.java, host)
            client.registerService(ConfigStore::class.java, ConfigStore.InMemory())
            client.registerService(LoginChecker::class.java, loginChecker)
            client.registerService(ErrorHandler::class.java, errorHandler)
            client.registerService(Analytics::class.java, analytics)
            client.registerConfigParser(configParser, *(classes ?: emptyArray()))
            host.installInterceptors(client)
            // The data source starts before initialized is set. Because of this, getProvider calls
            // made during startup do not trigger fetches.
            dataSourceFactory.create(client).start()
            client.initialized.set(true)
            // Since lastUpdateTime is still 0 the time window passes, but the check still returns
            // false without a login or with no known config ids.
            client.checkUpdate()
            return client
        }

        /**
         * The same classes are later used both for parser registration and as the client's service
         * class list.
         */
        fun configParser(configParser: ConfigParser?, vararg clazz: Class<*>): Builder {
            this.classes = clazz
            this.configParser = configParser
            return this
        }
    }

    /**
     * As a data class, its equality and hash cover all six fields, including customParams, which
     * makes it usable as the key of instances.
     */
    data class BuildKey(
        val productId: String,
        val channelId: String,
        val buildNo: String,
        val region: String,
        val adg: String,
        val customParams: Map<String, String>
    )

    data class ApkBuildInfo @JvmOverloads constructor(
        val channelId: String = "0",//渠道号
        val buildNo: String = "0",//版本号
        val region: String = "CN",
        val adg: Int = 0,
        val customParams: Map<String, String> = mutableMapOf()
    )
}
