/*
 * Reads the device's current network type from ConnectivityManager's active network info.
 */
package app.config.dynamic.cloudconfig

import android.content.Context
import android.net.ConnectivityManager

object ConfigEnvironment {
    object DeviceInfoProvider {
        /** "WIFI", "MOBILE", or "UNKNOWN" when there is no connected network. */
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): String {
            // A missing ConnectivityManager gives null info and so UNKNOWN; any connected type
            // other than Wi-Fi counts as MOBILE.
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
            return when {
                info == null || !info.isConnected -> "UNKNOWN"
                info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
                else -> "MOBILE"
            }
        }
    }
}
