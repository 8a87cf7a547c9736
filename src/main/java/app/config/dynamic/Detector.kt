/*
 * Reads each region property by reflection on android.os.SystemProperties, treating any failure as
 * empty, and logs the region before upper-casing it.
 */
package app.config.dynamic

import android.content.Context
import app.logging.Logger
import java.util.Locale

/** The device region: the region system properties, else the locale's country. */
object Detector {
    fun detect(context: Context, logger: Logger): String {
        // persistRegionProp wins over readonlyRegionMarkProp; if both are empty and the locale has
        // no country, the result is empty.
        val region = listOf(AreaHostPlugin.persistRegionProp, AreaHostPlugin.readonlyRegionMarkProp)
            .map { systemProperty(it) }.firstOrNull { it.isNotEmpty() } ?: Locale.getDefault().country
        logger.debug("Detector", "device region: $region")
        return region.uppercase()
    }

    private fun systemProperty(name: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as? String ?: ""
    } catch (e: Exception) {
        ""
    }
}
