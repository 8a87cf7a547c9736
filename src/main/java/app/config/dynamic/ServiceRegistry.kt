package app.config.dynamic

import java.util.concurrent.ConcurrentHashMap

/** The client's services by class name. */
class ServiceRegistry {
    /**
     * A concurrent map, so services can be read and added from any thread; null keys or values
     * throw.
     */
    val services: MutableMap<String, Any> = ConcurrentHashMap()
}
