// Stand-in for the remote config server: a check-update server on 127.0.0.1 that answers from a folder of configs and signs the files it serves.
package com.heytap.env

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Serves `GET /v2/checkUpdate?body=<Base64url(gzip(CheckUpdateConfigRequest))>` with a gzipped
 * CheckUpdateConfigResponse, and `GET /files/<code>/<version>` with that config's payload.
 *
 * The folder holds one sub-folder per config code with the files `type` (1 database, 2 files,
 * 3 plugin), `version` (a positive number, 0 for a stopped config, -1 for a removed one) and
 * `payload` (the bytes the client downloads). A code with no sub-folder is answered with version
 * -2. Every payload is signed with SHA256withECDSA by a P-256 key made at start-up; [start]
 * publishes the URL and the public key (hex X.509) as the settings that [TestEnv] reads.
 */
class CheckUpdateServer(private val root: File) : Closeable {
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        .generateKeyPair()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val publicKeyHex: String = keys.public.encoded.joinToString("") { "%02x".format(it) }

    fun start(): CheckUpdateServer {
        server.createContext("/v2/checkUpdate") { respond(it) { 200 to checkUpdate(it.requestURI.rawQuery) } }
        server.createContext("/files/") { respond(it) { download(it.requestURI.path) } }
        server.start()
        System.setProperty("cloudconfig.test.url", url)
        System.setProperty("cloudconfig.test.key", publicKeyHex)
        return this
    }

    override fun close() = server.stop(0)

    private fun respond(exchange: HttpExchange, answer: () -> Pair<Int, ByteArray>) {
        val (code, body) = try {
            answer()
        } catch (e: Exception) {
            500 to e.toString().toByteArray()
        }
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun checkUpdate(query: String?): ByteArray {
        val body = query?.split('&')?.firstOrNull { it.startsWith("body=") }?.substring(5)
            ?: throw IllegalArgumentException("no body in the query")
        val request = GZIPInputStream(Base64.getUrlDecoder().decode(body).inputStream()).use {
            CheckUpdateConfigRequest.ADAPTER.decode(it.readBytes())
        }
        val catalog = root.listFiles { f -> f.isDirectory } ?: throw IllegalStateException("no config folder $root")
        val items = request.item_list.map { asked ->
            val code = asked.config_code.orEmpty()
            val dir = File(root, code)
            if (code.isEmpty() || !dir.isDirectory) {
                UpdateConfigItem(code, version = -2)
            } else {
                val version = setting(dir, "version")
                val signed = version > 0
                UpdateConfigItem(
                    code, setting(dir, "type"), version, 0,
                    if (signed) "$url/files/$code/$version" else null,
                    if (signed) sign(File(dir, "payload").readBytes()) else null
                )
            }
        }
        val maxVersion = catalog.maxOfOrNull { setting(it, "version") }?.coerceAtLeast(0) ?: 0
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(CheckUpdateConfigResponse(200, items, maxVersion).encode()) }
        return out.toByteArray()
    }

    private fun download(path: String): Pair<Int, ByteArray> {
        val parts = path.removePrefix("/files/").split('/')
        val dir = File(root, parts[0])
        val payload = File(dir, "payload")
        if (parts.size != 2 || !payload.isFile || setting(dir, "version").toString() != parts[1]) {
            return 404 to "no file $path".toByteArray()
        }
        return 200 to payload.readBytes()
    }

    private fun setting(dir: File, name: String) = File(dir, name).readText().trim().toInt()

    private fun sign(bytes: ByteArray): String = Signature.getInstance("SHA256withECDSA").run {
        initSign(keys.private)
        update(bytes)
        Base64.getEncoder().encodeToString(sign())
    }

    companion object {
        /** Runs the server on a folder given as the first argument and prints its settings. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = CheckUpdateServer(File(args[0])).start()
            println("cloudconfig.test.url=${server.url}")
            println("cloudconfig.test.key=${server.publicKeyHex}")
        }
    }
}
