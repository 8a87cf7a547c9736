/*
 * Builds a cloud configuration client from the HeyConfig settings and wires it into HeyCenter.
 * When the product id is blank, the client is never built, and so every step that needs it is
 * skipped. Otherwise run adds header hooks, IPv6 and trace bindings, and a network detector. It
 * then subscribes once per product to config updates through a holder from CloudConfigRegistry.
 * Exception collection is separate: it depends only on its own switch.
 */
package net.sydavik.stat

import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.b_2
import com.heytap.nearx.tap.am
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import net.sydavik.cloud.CloudConfigCallback
import net.sydavik.cloud.CloudConfigHolder
import net.sydavik.cloud.CloudConfigRegistry
import net.sydavik.cloud.CloudConfigService
import net.sydavik.cloud.ConfigObservable
import app.logging.Logger
import net.sydavik.common.RequestHandler
import app.config.dynamic.AreaHostPlugin
import app.config.dynamic.CloudConfig
import app.config.dynamic.CloudEnv
import net.sydavik.env.ApiEnv
import net.sydavik.ipv6.IPv6Handler
import net.sydavik.ipv6.service.IPv6Service

/**
 * Runnable task. The logger is used only when the trace binding is made; the other three fields
 * feed the whole setup.
 */
class CloudConfigInitTask(
        private val config: HeyConfig,
        private val center: HeyCenter,
        private val ipv6Handler: IPv6Handler,
        private val logger: Logger
) : Runnable{

    @Suppress(
            "TooGenericExceptionCaught",
            "TooGenericExceptionThrown"
    )
    /**
     * All settings are read into locals first, and each later step then runs in a fixed order. The
     * cloud config must be built before any step that binds to it.
     */
    override fun run() {
        val ipv6Config = config.iPv6Config
        val appTraceConfig = config.appTraceConfig
        val statConfig = config.statConfig
        val apiEnv = config.apiEnv
        val productId = config.cloudProductId
        val region = config.cloudRegion
        val logLevel = config.logLevel
        val channelId = config.channelId
        val buildNo = config.builderNum


        val context = center.context

        // A blank productId builds no cloud config, so cloudConfig stays null and none of the
        // header hooks, IPv6 or trace bindings below are added.
        var cloudConfig = if (productId.isNotBlank()) {
            // The RequestHandler is taken from HeyCenter's service registry and cast. It is then
            // wrapped so the cloud config sends its requests through it.
            val httpClient = HeyCenter.getService(RequestHandler::class.java) as RequestHandler
            val httpClientAdapter = CloudConfigRequestBinder(httpClient)

            val builder = CloudConfig.Builder().apply {
                this.productId = productId
                hostProvider = AreaHostPlugin()
                // Example: ApiEnv.PRE maps to CloudEnv.TEST, the same as TEST. Every other ApiEnv
                // value maps to RELEASE.
                this.apiEnv = when (apiEnv) {
                    ApiEnv.PRE, ApiEnv.TEST -> CloudEnv.TEST
                    else -> CloudEnv.RELEASE
                }
                this.logLevel = logLevel
                apkBuildInfo = CloudConfig.ApkBuildInfo(channelId, buildNo, region)
                analytics = StatConfigAdapter(statConfig)
                // The gray percentage reuses the statistics sample ratio, so both follow one
                // setting.
                grayPercent = statConfig.sampleRatio
                errorHandler = CloudConfigErrorHandler(center)
                requestClient = httpClientAdapter
                // ConfigObservable.FACTORY is placed ahead of whatever factories the builder
                // already holds.
                callAdapterFactories = listOf(ConfigObservable.FACTORY) + callAdapterFactories
                // The interceptor and its service classes follow the two switches: both on adds
                // IPv6 and trace, one on adds only its own, neither adds the default.
                // CloudConfigService is listed in every branch, so the create call below can
                // find it.
                if (ipv6Config.useIpv6Switcher && appTraceConfig.enabled) {
                    configParser(IPv6TraceInterceptor(ipv6Config, appTraceConfig), IPv6Service::class.java, b_2::class.java, CloudConfigService::class.java)
                } else if (ipv6Config.useIpv6Switcher) {
                    configParser(IPv6Interceptor(ipv6Config), IPv6Service::class.java, CloudConfigService::class.java)
                } else if (appTraceConfig.enabled) {
                    configParser(TraceInterceptor(appTraceConfig), b_2::class.java, CloudConfigService::class.java)
                } else {
                    configParser(DefaultInterceptor(), CloudConfigService::class.java)
                }
            }

            // The client is built with the HeyCenter context, and only on this non-blank product
            // id branch.
            builder.build(context)
        } else {
            null
        }

        cloudConfig?.let {
            // The response hook also receives the product id and the center, while the request
            // hook receives only the cloud config.
            center.addResponseHeaderInterceptors(ResponseHeaderInterceptor(it, center, productId))
            center.addRequestHeaderHandle(RequestHeaderHandler(it))
        }
        if (config.iPv6Config.useIpv6Switcher && cloudConfig != null) {
            ipv6Handler.bindCloudConfig(cloudConfig!!, center, config.cloudProductId)
        }
        if (config.appTraceConfig.enabled && cloudConfig != null) {
            com.heytap.nearx.tap.a.b_4.a(config.cloudProductId, logger).let { traceNetWork->
                traceNetWork.a(cloudConfig!!)
            }
        }
        //保证不影响主流程
        if (config.enableNetDetect) {
            // runCatching drops any exception here, including one thrown by cloudConfig!! when no
            // config was built. A failed detector setup therefore does not stop the subscription
            // or collector steps.
            runCatching {
                val manager = am.a(
                        config.context,
                        config.cloudProductId, cloudConfig!!
                )
                center.regComponent(NetworkDetectorManager::class.java, manager)
                // The listener is registered only when one is set and the detector manager
                // registration above did not throw.
                config.detectListener?.let {
                    center.regComponent(DetectListener::class.java, it)
                }
            }
        }
        //productId如果为空不添加配置更新监听
        if (config.cloudProductId.isNotBlank()) {
            val mProductId = config.cloudProductId.apply {
                //productId can't be blank!!!
                require(this.isNotBlank()) {
                    "productId can not be blank!"
                }
            }
            // The holder is looked up by product id and registered as a component on every run,
            // even when its subscription already exists.
            val cloudConfigHolder = CloudConfigRegistry.getCloudConfigHolder(mProductId)
            center.regComponent(
                    CloudConfigHolder::class.java,
                    cloudConfigHolder
            )
            // The flag is checked first, and synchronizedRegister then decides. The service is
            // created and subscribed only when that call returns true.
            if (!cloudConfigHolder.isRegistered) {
                val isRegister =
                        cloudConfigHolder.synchronizedRegister()
                if (isRegister) {
                    val service = cloudConfig!!.create(CloudConfigService::class.java)
                    val configObservable = service.observeConfigs()
                    configObservable.subscribe(CloudConfigCallback(cloudConfigHolder))
                }
            }
        }
        // 注册异常采集
        if (config.enableCollector) {
            // This runs whether or not a product id or cloud config exists.
            TrackException.initExceptionProcess(config.context, HttpStatHelper.APP_CODE)
        }
    }
}
