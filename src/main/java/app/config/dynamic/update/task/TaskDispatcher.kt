/*
 * Holds one shared pair of running and ready update-task lists, created the first time instance is
 * read.
 */
package app.config.dynamic.update.task

import app.config.dynamic.task.ConfigUpdateTask
import java.util.concurrent.CopyOnWriteArrayList

class TaskDispatcher {
    val runningTasks = CopyOnWriteArrayList<ConfigUpdateTask>()
    val readyTasks = CopyOnWriteArrayList<ConfigUpdateTask>()

    companion object {
        val instance by lazy { TaskDispatcher() }
    }
}
