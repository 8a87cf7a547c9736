// Stand-in for the SDK's test-environment settings: points a TEST client at a config server on this machine.
package com.heytap.env

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Reads `cloudconfig.test.url`, `cloudconfig.test.key` and `cloudconfig.test.dir` from the system
 * properties, else from the environment (`CLOUDCONFIG_TEST_URL`, `..._KEY`, `..._DIR`).
 */
object TestEnv {
    private fun setting(name: String): String =
        System.getProperty("cloudconfig.test.$name")
            ?: System.getenv("CLOUDCONFIG_TEST_${name.uppercase()}")
            ?: ""

    /** Base URL of the check-update server, e.g. `http://127.0.0.1:<port>`; "" when unset. */
    @JvmStatic
    fun cloudConfigUrl(): String = setting("url")

    /** The server's public key, hex-encoded X.509; "" when unset. */
    @JvmStatic
    fun cloudConfigSignatureKey(): String = setting("key")

    /** The file named [id] in the resource folder; throws when absent. */
    @JvmStatic
    fun cloudConfigResource(id: String): InputStream {
        val dir = setting("dir")
        val file = File(dir, id)
        if (dir.isEmpty() || !file.isFile) throw FileNotFoundException("no test resource $id in '$dir'")
        return file.inputStream()
    }
}
