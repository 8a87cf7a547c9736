/*
 * Runs submitted config work in order on one daemon thread named cloudconfig.
 */
package app.config.dynamic.cloudconfig.schedule

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ConfigScheduler {
    @JvmField
    val executor: Executor = Executors.newSingleThreadExecutor { Thread(it, "cloudconfig").apply { isDaemon = true } }
}
