/*
 * Chooses the host the cloud config client uses to fetch updates, and exposes it through getHost
 * as a volatile string. initialize loads a bundled config resource into a provider interceptor,
 * then adds an update listener and a connectivity callback. Config changes, bulk updates and a
 * restored network all run refreshHost. refreshHost looks up the entry for the country, normalizes
 * its domain or falls back to a CN or SEA host, and stores the result. downgradeFlag links a
 * failed lookup to a later network retry. HostUrlCodec builds address strings from masked int
 * arrays, and the host of its default address becomes configId.
 */
package app.config.dynamic

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Looper
import app.logging.Logger
import app.config.dynamic.api.AreaCode
import app.config.dynamic.api.ConfigProvider
import app.config.dynamic.api.ConfigStorage
import app.config.dynamic.cloudconfig.ConfigEnvironment
import app.config.dynamic.model.ConfigItem as ConfigInfo
import app.config.dynamic.utils.thread.ThreadHelper
import com.heytap.env.TestEnv
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * When fallbackAction is given and the looked-up entry has no domain, refreshHost calls it and
 * leaves the host unchanged; when it is null a host is always chosen unless the offline early
 * return applies.
 */
class DynamicAreaHost(private val fallbackAction: (() -> Unit)? = null) : ConfigStorage {

    /**
     * Written by refreshHost on callback or worker threads and read by getHost from any thread; it
     * stays empty until the first refresh sets it.
     */
    @Volatile
    private var currentHost: String = ""

    /**
     * Serves as the bundled resource name suffix, the trace function registration id and the id
     * that onConfigChanged must match.
     */
    private val configId = DEFAULT_HOST

    /**
     * Set when refreshHost finds no entry; onNetworkChanged clears it with compareAndSet, so only
     * one network event triggers each retry.
     */
    private val downgradeFlag = AtomicBoolean(false)

    override fun getHost(): String {
        return currentHost
    }

    override fun initialize(cloudConfig: CloudConfig) {
        val logger = cloudConfig.logger
        val defaultCountry = cloudConfig.matchConditions.countryCode


        // isDebugEnv selects the TestEnv resource instead of the classloader resource. When no stream
        // is found, no builtin provider is added.
        openHardcodedConfig(cloudConfig.isDebugEnv(), logger)?.also { inputStream ->
            val bytes = inputStream.readBytes()
            // The stream is read fully before it is closed, so the provider keeps its own byte
            // array.
            BuiltinConfigProvider(bytes, this, logger).also {
                cloudConfig.interceptors.add(it)
            }
            inputStream.close()
        }

        logger.debug("DynamicAreaHost", ">>>>> 初始化域名服务，默认国家码为： ${defaultCountry}<")
        val updateListener = cloudConfig.dataSourceManager.stateListener
        ConfigUpdateCallback(cloudConfig, defaultCountry, logger).also {
            // The connectivity callback is registered only when this listener is newly added to
            // the list.
            if (!updateListener.listeners.contains(it)) {
                updateListener.listeners.add(it)
                // A network that comes back or goes away reaches the callback's onNetworkChanged.
                (cloudConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) =
                            it.onNetworkChanged(ConfigEnvironment.DeviceInfoProvider.getNetworkType(cloudConfig.context))

                        override fun onLost(network: Network) =
                            it.onNetworkChanged(ConfigEnvironment.DeviceInfoProvider.getNetworkType(cloudConfig.context))
                    })
            }
        }
    }

    private fun refreshHost(
        cloudConfig: CloudConfig,
        defaultCountry: String?,
        log: Logger
    ) {
        // The pair (configId, 1) is stored only on the first registration; later calls just log
        // the existing entry.
        if (configId.isNotEmpty()) {
            // 注册TraceFunction
            val serviceManager = cloudConfig.serviceManager
            if (!serviceManager.registeredServices.containsKey(ConfigTraceFunction::class.java)) {
                serviceManager.registeredServices[ConfigTraceFunction::class.java] = Pair(configId, 1)
            } else {
                serviceManager.cloudConfig.logger.verbose(
                    "ProxyManager",
                    "you have already registered ${ConfigTraceFunction::class.java}, ${serviceManager.registeredServices[ConfigTraceFunction::class.java]}"
                )
            }
        } else {
            cloudConfig.logger.warn(
                "Create",
                "create方法中配置项config_code 参数没有设置，请检查设置..."
            )
        }
        // 查找国家码对应的域名配置
        val traceFuncEntry =
            (cloudConfig.serviceManager.getOrCreate(
                clazz = ConfigTraceFunction::class.java,
                id = configId
            ) as ConfigTraceFunction).findEntry(defaultCountry)

        // 判断traceFuncEntry中的host 是否有值
        val defaultHostAvailable = traceFuncEntry?.domain?.isNotEmpty() == true

        // Without fallbackAction, the code below runs even when the entry's domain is empty and
        // picks a built-in host instead.
        if (null != fallbackAction && !defaultHostAvailable) {
            log.warn("DynamicAreaHost", "③>> 无默认域名，域名降级失败....")
            fallbackAction.invoke()
        } else {
            // A null or empty country falls back to Detector.detect.
            val countryCode = if (defaultCountry.isNullOrEmpty()) {
                Detector.detect(cloudConfig.context, log)
            } else {
                defaultCountry
            }
            // 若traceFuncEntry为null，设置降级标志位，网络恢复后重新刷新域名
            if (traceFuncEntry == null) {
                downgradeFlag.compareAndSet(false, true)
                // With no entry and no network, the method returns without touching currentHost;
                // the flag set above lets onNetworkChanged retry. With a network, it goes on to
                // the built-in hosts.
                if (ConfigEnvironment.DeviceInfoProvider.getNetworkType(cloudConfig.context) == "UNKNOWN") {
                    log.info("DynamicAreaHost", "③>> 无网络连接，没有可用的云控更新URL")
                    return
                }
            }

            var hostUrl = traceFuncEntry?.domain
            if (hostUrl.isNullOrEmpty()) {
                // For example, "oc" and "OC" both take the CN branch, while "cn" and "ID" fall to
                // SEA_AREA.host.
                hostUrl = when {
                    // "CN" is matched exactly but "OC" ignores case. When isDebugEnv is true the URL
                    // comes from TestEnv instead of CN_AREA.
                    countryCode == CN_AREA.name || countryCode.toUpperCase() == "OC" -> {
                        if (cloudConfig.isDebugEnv()) {
                            TestEnv.cloudConfigUrl()
                        } else {
                            CN_AREA.host
                        }
                    }
                    else -> {
                        SEA_AREA.host
                    }
                }
            } else if (!hostUrl.startsWith("http")) {
                hostUrl = "https://$hostUrl"
            }

            currentHost = hostUrl
            log.info(
                "DynamicAreaHost",
                "③>> 当前国家码是： $countryCode, 使用的配置更新域名为： $currentHost"
            )
        }
    }


    /**
     * Returns the same array it was built with on every call; area is used only to put configId in
     * the log line.
     */
    internal class BuiltinConfigProvider(
        private val bytes: ByteArray,
        private val area: DynamicAreaHost,
        private val logger: Logger
    ) :
        ConfigProvider {
        override fun getBytes(): ByteArray {
            logger.debug(
                "DynamicAreaHost",
                ">>>>> 复制内置域名服务[${area.configId}] <<<<<<"
            )
            return bytes
        }
    }


    /**
     * The release path returns null when the classloader or resource is missing. The debug path
     * turns any exception from TestEnv into a logged null.
     */
    private fun openHardcodedConfig(isDebug: Boolean, logger: Logger): InputStream? {
        val inputStream: InputStream?
        val id = "hardcode_$configId"
        if (!isDebug) {
            inputStream = AreaHostPlugin::class.java.classLoader?.getResourceAsStream(id)
        } else {
            try {
                inputStream = TestEnv.cloudConfigResource(id)
            } catch (e: Exception) {
                logger.error(
                    "DynamicAreaHost",
                    "无可用hardcode 配置:$id, $e"
                )
                return null
            }
        }
        return inputStream
    }

    internal inner class ConfigUpdateCallback(
        private val cloudConfig: CloudConfig,
        private val defaultCountry: String?,
        private val log: Logger
    ) : UpdateListener() {
        /**
         * A retry happens only for a known network type while the flag was set. On the main thread
         * it is moved to a worker through ThreadHelper, otherwise it runs inline. In both cases
         * checkUpdate follows refreshHost, so the update uses the new host.
         */
        override fun onNetworkChanged(type: String) {
            if (type != "UNKNOWN"
                && downgradeFlag.compareAndSet(true, false)
            ) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ThreadHelper.execute(RetryUpdateTask())
                } else {
                    refreshHost(cloudConfig, defaultCountry, log)
                    cloudConfig.checkUpdate()
                }
            }
        }

        override fun onConfigChanged(
            confType: Int,
            configId: String,
            groupId: Int,
            version: String
        ) {
            // The parameter shadows the outer field, so the qualified this compares against the
            // outer configId.
            if (configId == this@DynamicAreaHost.configId) {
                refreshHost(cloudConfig, defaultCountry, log)
            }
        }

        /**
         * Any bulk update refreshes the host, whatever config ids it holds.
         */
        override fun onConfigsUpdated(configInfos: MutableList<ConfigInfo>) {
            refreshHost(cloudConfig, defaultCountry, log)
        }

        /**
         * Does the same refresh-then-check sequence as the inline branch of onNetworkChanged, for
         * use off the main thread.
         */
        private inner class RetryUpdateTask : Runnable {
            override fun run() {
                refreshHost(cloudConfig, defaultCountry, log)
                cloudConfig.checkUpdate()
            }
        }
    }


    companion object {
        /**
         * The name is compared with the country code in refreshHost, and the host is used as the
         * fallback URL.
         */
        internal val CN_AREA = HostEntry("CN", AreaCode.CN.host())

        internal val SEA_AREA = HostEntry("SEA", AreaCode.SEA.host())

        /**
         * 默认配置地址的host，用作configId
         */
        internal val DEFAULT_HOST: String =
            Uri.parse(HostUrlCodec.formatUrl("")).host?:""
    }

    object HostUrlCodec {
        val PART_1 =
            intArrayOf(121, 101, 101, 97, 98, 43, 62, 62)
        val PART_2 =
            intArrayOf(124, 117, 97, 60, 112, 97, 97, 114, 126, 127, 119)
        val PART_3 = intArrayOf(121, 116, 104, 101, 112, 97)
        val PART_4 =
            intArrayOf(117, 126, 102, 127, 125, 126, 112, 117)
        val PART_5 = intArrayOf(114, 126, 124)
        val PART_6 = intArrayOf(117, 125)
        val PART_7 = intArrayOf(63)
        val PART_8 = intArrayOf(60, 52, 98)
        val PART_9 = intArrayOf(60, 114, 127)


        /**
         * Each int is XORed with 0x11 and truncated to a byte. Parts are copied back to back in
         * argument order, and the bytes are turned into a String with the default charset. For
         * example, PART_1 (8 values) followed by PART_2 (11 values) fills a 19-byte buffer, with
         * PART_2 starting at offset 8.
         */
        fun decode(vararg parts: IntArray): String {
            var totalLen = 0
            parts.forEach {
                totalLen += it.size
            }
            var offset = 0
            val bs = ByteArray(totalLen)
            parts.indices.forEach {
                val partArray = parts[it]
                val tmp = ByteArray(partArray.size)
                var n = 0
                partArray.forEach { i ->
                    tmp[n++] = (i xor 0x11).toByte()
                }
                System.arraycopy(tmp, 0, bs, offset, parts[it].size)
                offset += parts[it].size
            }
            return String(bs)
        }

        /**
         * Joins eight parts in a fixed order, using PART_9 and PART_7 twice.
         */
        fun decodeHost(): String {
            return decode(PART_1, PART_2, PART_9, PART_7, PART_3, PART_4, PART_7, PART_5)
        }

        /**
         * A non-empty url is passed to String.format with a template that differs from the
         * empty-input address only by PART_8, inserted after PART_2.
         */
        fun formatUrl(url: String?): String {
            if(url.isNullOrEmpty()) {
                // 入参为空时，返回不带参数的地址
                return decode(PART_1, PART_2, PART_7, PART_3, PART_6, PART_7, PART_5)
            }
            return String.format(
                decode(PART_1, PART_2, PART_8, PART_7, PART_3, PART_6, PART_7, PART_5),
                url
            )
        }
    }
}
