/*
 * Fetches a config item's file over HTTP, writes it beside the config's path with a .download
 * suffix and checks its signature before returning a DownloadResult whose flag and path tell the
 * caller whether and where the file is. The task hears step 1 before fetching and step 2 after
 * writing; it gets -6 when the download fails and -7 when the signature does not match.
 */
package app.config.dynamic.cloudconfig.update.task

import android.util.Base64
import app.config.dynamic.cloudconfig.model.ConfigItemFile
import app.config.dynamic.task.ConfigUpdateTask
import app.config.net.HttpClient
import app.config.net.HttpRequest
import cloudconfig.update.SettingsStore
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

fun interface TaskHolder {
    fun download(): DownloadResult
}

class DownloadResult(@JvmField val success: Boolean, @JvmField val configInfo: ConfigItemFile?, @JvmField val filePath: String)

/**
 * Downloads an item's file (with [retries] more tries) and verifies it, SHA256withECDSA, against the
 * item's Base64 signature with [signatureKey], a hex X.509 EC public key. A file that fails is
 * deleted and the task records the failure.
 */
class DownloadTask(
    private val settings: SettingsStore,
    private val client: HttpClient,
    private val task: ConfigUpdateTask,
    private val item: UpdateConfigItem,
    private val signatureKey: String,
    private val retries: Int
) : TaskHolder {
    @JvmField
    val downloader: Lazy<TaskHolder> = lazyOf(this)

    override fun download(): DownloadResult {
        // A missing code, version or type becomes empty or 0, so info is set even in failed
        // results.
        val info = ConfigItemFile(item.config_code.orEmpty(), item.version ?: 0, item.type ?: 0)
        task.onStep(1)
        var bytes: ByteArray? = null
        // 0..retries makes retries + 1 attempts; retries 2 allows up to three requests, stopping
        // at the first 200 response with a non-null body.
        for (attempt in 0..retries) {
            val response = try {
                client.execute(HttpRequest.HttpRequestBuilder().url(item.url.orEmpty()).setTimeouts(10000, 10000, -1).build())
            } catch (e: Exception) {
                // A thrown attempt reports -6 and the loop goes on; another -6 follows once all
                // attempts have failed.
                task.onFailed(-6, e.toString())
                null
            }
            // A non-200 response counts as no bytes, the same as an exception.
            bytes = response?.takeIf { it.code == 200 }?.body()
            if (bytes != null) break
        }
        if (bytes == null) {
            task.onFailed(-6, "download of ${item.url} failed")
            return DownloadResult(false, info, "")
        }
        val file = File(settings.configPath(info.configCode, info.version, info.type) + ".download")
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        task.onStep(2)
        if (!verify(bytes)) {
            file.delete()
            task.onFailed(-7, "signature of ${info.configCode} does not match")
            return DownloadResult(false, info, "")
        }
        // Clears the error code left by earlier failed attempts once the file has passed
        // verification.
        task.errorCode = 0
        return DownloadResult(true, info, file.path)
    }

    private fun verify(bytes: ByteArray): Boolean = try {
        // The hex key is read two characters per byte; "0a" becomes byte 10.
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(signatureKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(bytes)
            verify(Base64.decode(item.sign.orEmpty(), Base64.DEFAULT))
        }
    } catch (e: Exception) {
        // Any error, such as a malformed key or signature, counts as a failed check.
        false
    }
}
