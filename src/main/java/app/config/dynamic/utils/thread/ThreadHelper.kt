/*
 * Hands a runnable to ConfigScheduler's shared executor.
 */
package app.config.dynamic.utils.thread

import app.config.dynamic.cloudconfig.schedule.ConfigScheduler

object ThreadHelper {
    fun execute(runnable: Runnable) = ConfigScheduler.executor.execute(runnable)
}
