package manager

import events.EventListener
import messages.OutgoingMessage
import registry.RetaRegistry
import reta.logging.RetaLogger

/**
 * Core of a RETA event manager: keeps its listeners, stores, handlers and batch settings, and hands
 * each logged event to the listeners and then the observer. The "default" manager is the one
 * RetaProxy registers in RetaRegistry.
 */
open class EventManagerBase(
    @JvmField val listeners: ArrayList<EventListener>,
    @JvmField val eventStores: ArrayList<Any>,
    @JvmField val handlers: ArrayList<Any>,
    @JvmField var observer: EventListener?,
    open val logger: RetaLogger?,
    @JvmField val extraSinks: ArrayList<Any>,
    @JvmField val debug: Boolean,
    @JvmField val batchSizeLimit: Int,
    @JvmField val eventFlushIntervalSeconds: Int
) {
    fun log(event: OutgoingMessage) {
        for (listener in listeners) {
            listener.onEvent(event)
        }
        observer?.onEvent(event)
    }

    companion object {
        @JvmStatic
        fun isInitialized(): Boolean = RetaRegistry.isInitialized()

        /** Throws when no default manager has been registered. */
        @JvmStatic
        fun getInstance(): EventManagerBase = synchronized(RetaRegistry::class.java) { RetaRegistry.instances.getValue("default") }
    }
}
