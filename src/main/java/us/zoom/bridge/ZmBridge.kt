/*
 * Keeps one process-wide map from a service's class to its object: register writes or removes an
 * entry, getService reads it back, and every caller shares the single instance.
 */
package us.zoom.bridge

import java.util.concurrent.ConcurrentHashMap

/** The SDK's service registry: each module registers what it provides; a service nobody registered is absent. */
class ZmBridge private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Registers [service] under [type]; null removes it. */
    fun <T : Any> register(type: Class<T>, service: T?) {
        if (service == null) services.remove(type) else services[type] = service
    }

    /**
     * Returns null when nothing is registered for type.
     */
    fun <T> getService(type: Class<T>): T? = type.cast(services[type])

    companion object {
        private val instance = ZmBridge()

        @JvmStatic
        fun getInstance(): ZmBridge = instance
    }
}
