package app.config.dynamic.cloudconfig.retry

import java.util.concurrent.CopyOnWriteArrayList

/** Records failed update checks; the count is the download retry count. */
interface ConfigStore {
    fun retryCount(): Int
    fun recordFailure(time: String)
    fun reset()

    /** Keeps the records in memory. */
    class InMemory : ConfigStore {
        // Copy-on-write, so records can be added and counted from several threads.
        private val failures = CopyOnWriteArrayList<String>()
        // Counts every failure since the last reset, duplicates included.
        override fun retryCount() = failures.size
        override fun recordFailure(time: String) {
            failures.add(time)
        }
        override fun reset() = failures.clear()
    }
}
