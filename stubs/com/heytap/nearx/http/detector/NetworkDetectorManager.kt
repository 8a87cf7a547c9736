// Stand-in for the HTTP centre's network detector (an engine not rebuilt here): keeps what it was made with.
package com.heytap.nearx.http.detector

import android.content.Context
import app.config.dynamic.CloudConfig

class NetworkDetectorManager(val context: Context, val productId: String, val cloudConfig: CloudConfig)
