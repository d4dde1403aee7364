/*
 * Builds an event manager whose init adds a Room-backed event store and, when a pub/sub client is
 * given, a network logger on top of EventManagerBase. Most constructor arguments go straight to
 * the base class, and the rest feed the store, connection and logger built in init. Builder
 * collects those arguments with defaults and swaps in the application context.
 */
package reta.store2

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.reta.android.database.RetaRoomDatabase
import com.symerex.client.reta.android.store.RoomEventStore
import com.symerex.client.reta.logger.NetworkLogger
import com.torvatro.kmm.reta.api.RetaClient
import com.torvatro.kmm.reta.connection.PubSubRestConnection
import com.torvatro.kmm.reta.connection.RetaConnection
import app.support.utils.TimeFormatter
import events.ContextEventListener
import events.EventListener
import reta.logging.RetaLogger
import manager.EventManagerBase

class RetaEventManager(
    context: Context,
    key: String,
    listeners: ArrayList<EventListener>,
    eventStores: ArrayList<Any>,
    handlers: ArrayList<Any>,
    observer: EventListener?,
    override val logger: RetaLogger,
    extraSinks: ArrayList<Any>,
    debug: Boolean,
    batchSize: Int,
    flushIntervalSeconds: Int,
    pubSubConfig: RetaClient?,
    maxQueueSize: Int,
    maxAgeMinutes: Int,
    callback: ((Int, Int, Int, String?) -> Unit)?
) : EventManagerBase(
    listeners = listeners,
    eventStores = eventStores,
    handlers = handlers,
    observer = observer,
    logger = logger,
    extraSinks = extraSinks,
    debug = debug,
    batchSizeLimit = batchSize,
    eventFlushIntervalSeconds = flushIntervalSeconds
) {
    /**
     * Set only inside init, and only when pubSubConfig is non-null; otherwise it stays null.
     */
    var connection: RetaConnection? = null

    init {
        try {
            val database = RetaRoomDatabase.create(context, key)
            // The store's four callback values are forwarded unchanged, and when no callback is
            // supplied they are dropped.
            val roomEventStore = RoomEventStore(database, logger, context, key, maxAgeMinutes) { code, level, mode, message -> callback?.invoke(code, level, mode, message) }
            val formatter = TimeFormatter()
            if (pubSubConfig != null) {
                connection = PubSubRestConnection(pubSubConfig, formatter, logger)
            }
            // With no pubSubConfig this assertion throws and the catch below swallows it, so the
            // database and store already created are left without a network logger.
            val networkConnection = connection!!
            val networkLogger = NetworkLogger(roomEventStore, networkConnection, this, maxQueueSize) { op, exception, http, message ->
                // A code the response lacks is passed as -1, the value the store uses for not applicable.
                callback?.invoke(op ?: -1, exception ?: -1, http ?: -1, message)
            }
            // The same logger is registered both as a listener and as an extra sink, with the
            // listener added first.
            this.listeners.add(networkLogger)
            extraSinks.add(networkLogger)
            // Only a missing observer is replaced, so an observer passed in by the caller wins
            // over the context-based default.
            if (observer == null) {
                this.observer = ContextEventListener(context, logger)
            }
        } catch (t: Exception) {
            // Setup failures leave the manager without a network logger
        }
    }

    class Builder(context: AppManager) {
        var context: Context = context
        val listeners = ArrayList<EventListener>()
        val eventStores = ArrayList<Any>()
        val handlers = ArrayList<Any>()
        var observer: EventListener? = null
        var logger: RetaLogger? = null
        val extraSinks = ArrayList<Any>()
        var debug = false
        /**
         * Defaults are batches of 10 events, a 300-second flush interval, a queue cap of 1000 and
         * a 1440-minute age limit, which is one day.
         */
        var batchSize = 10
        var flushIntervalSeconds = 300
        var pubSubConfig: RetaClient? = null
        var maxQueueSize = 1000
        var maxAgeMinutes = 1440
        var callback: ((Int, Int, Int, String?) -> Unit)? = null

        init {
            // An activity-level context is swapped for the application context, and a context that
            // already is its own application context is kept.
            if (context.applicationContext != context) {
                this.context = context.applicationContext
            }
        }

        /** Adds an event processor to the manager's handlers. */
        fun addListener(processor: processors.EventProcessor): Builder {
            handlers.add(processor)
            return this
        }
    }
}
