package app.config.dynamic.task

import android.content.Context
import app.config.dynamic.AreaHostPlugin
import app.config.dynamic.CloudConfig
import app.config.dynamic.cloudconfig.ConfigEnvironment
import java.security.SecureRandom

/**
 * One config download: the update steps report their progress and outcome through it; a failed
 * step leaves its [errorCode] (negative) and [errorMessage].
 */
class ConfigUpdateTask(
    private val sampled: Boolean,
    private val productId: String,
    private val packageName: String,
    val configId: String,
    val configType: Int,
    val version: Int,
    private val netType: String,
    private val startTime: Long,
    private val sdkVersion: String,
    private val step: Int,
    private val params: Map<String, String>,
    private val client: CloudConfig,
    private val steps: MutableList<String>,
    private val stateListener: AreaHostPlugin.ConfigStateListener,
    private val log: (String) -> Unit
) {
    companion object {
        /**
         * Built on first use and shared by every task.
         */
        @JvmField
        val random: Lazy<SecureRandom> = lazy { SecureRandom() }
    }

    @JvmField
    var errorCode = 0

    @JvmField
    var errorMessage: String? = null

    /**
     * Set only by onUpdated and never reset.
     */
    private var updated = false

    /** A step of the update began. */
    fun onStep(step: Int) {
        // Steps are kept in arrival order. The stat map joins them with commas, so steps 1, 2 and
        // 3 give "1,2,3".
        steps.add("$step")
        log("[$configId] step $step")
        stateListener.onConfigLoading(configType, configId, step)
    }

    /** The update stored the new version at [path]. */
    fun onUpdated(path: String) {
        updated = true
        stateListener.onConfigUpdated(configType, configId, version, path)
    }

    /**
     * Overwrites any earlier code and message. It does not clear updated.
     */
    fun onFailed(code: Int, message: String?) {
        errorCode = code
        errorMessage = message
        log("[$configId] failed $code: $message")
    }

    /**
     * Needs both a reported update and no failure, so a failure recorded after onUpdated still
     * counts as unsuccessful.
     */
    fun isSuccess() = updated && errorCode == 0

    /**
     * Keeps an earlier failure code, else uses -1. The message is always replaced by the exception
     * text.
     */
    fun onException(e: Throwable) = onFailed(if (errorCode != 0) errorCode else -1, e.toString())

    /** The event's values, or null when this task is not sampled. */
    fun toStatMap(context: Context): Map<String, String>? = if (!sampled) null else params + mapOf(
        "productId" to productId, "packageName" to packageName, "configId" to configId, "configType" to "$configType",
        "version" to "$version", "netType" to ConfigEnvironment.DeviceInfoProvider.getNetworkType(context),
        "timeCost" to "${System.currentTimeMillis() - startTime}", "sdkVersion" to sdkVersion,
        "step" to steps.joinToString(","), "success" to "${isSuccess()}", "errorCode" to "$errorCode",
        "errorMessage" to (errorMessage ?: "")
    )
}
