/*
 * Lookups read a volatile map snapshot that starts empty, so any key returns null until a map is
 * stored.
 */
package util.cache

import io.ktor.events.EventDefinition
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class CopyOnWriteMap<K, V> {
    @Volatile
    private var current: Any = emptyMap<Any?, Any?>()

    operator fun get(key: EventDefinition<*>): Any? = (current as Map<*, *>)[key]

    companion object {
        /**
         * The updater requires a volatile field named current of type Object, or class
         * initialisation throws.
         */
        init {
            AtomicReferenceFieldUpdater.newUpdater(
                CopyOnWriteMap::class.java, Any::class.java, "current"
            )
        }
    }
}
