/*
 * Serves three unrelated callbacks from one class, and which interface method is called fixes what
 * first, second and third must hold. As a database callback it writes one event into SQLite: its
 * transport context, its payload chunks and its metadata, and it refuses the event when the store
 * is full. As a critical section it persists an event through a scheduler's event store and then
 * schedules the event's context. As an observable source it pages through a tile list and emits
 * one response per request. Callers must pass the arguments in the order the intended method casts
 * them, or the casts throw ClassCastException.
 */
package app.scheduling

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.aggregator.AggregatorTileRepository
import com.google.android.datatransport.runtime.util.PriorityMapping
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableEmitter
import app.search2.CursorLoader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.RequestParams
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import java.util.Arrays
import java.util.Collections
import app.scheduling.DefaultScheduler as EventScheduler

/**
 * Shared task whose three arguments are interpreted differently by each callback.
 */
class EventStoreTask(
    val first: Any?,
    val second: Any?,
    val third: Any?
) : SynchronizationGuard.CriticalSection<Any?>, CursorLoader.CursorCallback<SQLiteDatabase, Long>,
    ObservableOnSubscribe<AggregatorTileListResponse> {

    /**
     * Swaps the last two arguments so that second holds the transport context and third the event,
     * the order in which apply and execute read them.
     */
    constructor(store: CursorLoader, event: EventInternal, transportContext: TransportContext) :
        this(store, transportContext, event)

    /**
     * Returns the new events row id, or -1 when the database already uses at least the configured
     * maximum storage. In that case it records one CACHE_FULL drop for the event's transport name
     * and writes nothing.
     */
    override fun apply(database: SQLiteDatabase): Long {
        val store = first as CursorLoader
        val event = third as EventInternal
        val transportContext = second as TransportContext
        val pageCount: Long = store.getDb().compileStatement("PRAGMA page_count")
            .simpleQueryForLong()
        // Used size in bytes is page size times page count; for example, 4096-byte pages and 250
        // pages give 1,024,000 bytes.
        val usedBytes: Long = store.getDb().compileStatement("PRAGMA page_size")
            .simpleQueryForLong() * pageCount
        val config = store.config
        return if (usedBytes >= config.getMaxStorage()) {
            store.recordDropped(
                1L,
                LogEventDropped.Reason.CACHE_FULL,
                event.getTransportName()
            )
            -1L
        } else {
            // Reuses an existing transport_contexts row for this context. Otherwise it inserts one
            // with next_request_ms 0, storing extras as Base64 text only when extras are present.
            val existingContextId: Long? = CursorLoader.findContextId(database, transportContext)
            val contextId: Long
            if (existingContextId != null) {
                contextId = existingContextId
            } else {
                val contextValues = ContentValues()
                contextValues.put("backend_name", transportContext.getBackendName())
                contextValues.put(
                    "priority",
                    PriorityMapping.toInt(transportContext.getPriority())
                )
                contextValues.put("next_request_ms", 0)
                if (transportContext.getExtras() != null) {
                    contextValues.put(
                        "extras",
                        Base64.encodeToString(transportContext.getExtras(), 0)
                    )
                }

                contextId = database.insert("transport_contexts", null, contextValues)
            }

            val maxChunkSize: Int = config.getMaxChunkSize()
            val bytes: ByteArray = event.getEncodedPayload().bytes
            val isInline: Boolean
            // A payload exactly maxChunkSize bytes long still counts as inline.
            if (bytes.size <= maxChunkSize) {
                isInline = true
            } else {
                isInline = false
            }

            val eventValues = ContentValues()
            eventValues.put("context_id", contextId)
            eventValues.put("transport_name", event.getTransportName())
            eventValues.put("timestamp_ms", event.getEventMillis())
            eventValues.put("uptime_ms", event.getUptimeMillis())
            eventValues.put("payload_encoding", event.getEncodedPayload().encoding.name)
            eventValues.put("code", event.getCode())
            eventValues.put("num_attempts", 0)
            eventValues.put("inline", isInline)
            // Inline events keep the whole payload in the events row; the others store an empty
            // array there, and their bytes go to event_payloads.
            eventValues.put("payload", if (isInline) bytes else ByteArray(0))
            val eventId: Long = database.insert("events", null, eventValues)
            if (!isInline) {
                // Payloads too large for one row are split into chunks numbered from 1
                val chunkCount: Int = Math.ceil(bytes.size.toDouble() / maxChunkSize).toInt()

                // Each chunk covers bytes from (n-1)*max up to min(n*max, size); with 2500 bytes
                // and a 1000-byte limit, chunkCount is 3 and the chunks are bytes 0-999, 1000-1999
                // and 2000-2499.
                for (sequenceNum in 1..chunkCount) {
                    val chunk: ByteArray = Arrays.copyOfRange(
                        bytes,
                        (sequenceNum - 1) * maxChunkSize,
                        Math.min(sequenceNum * maxChunkSize, bytes.size)
                    )
                    val chunkValues = ContentValues()
                    chunkValues.put("event_id", eventId)
                    chunkValues.put("sequence_num", sequenceNum)
                    chunkValues.put("bytes", chunk)
                    database.insert("event_payloads", null, chunkValues)
                }
            }

            // Writes one event_metadata row per metadata entry, each keyed by the new event id.
            for (entry in Collections.unmodifiableMap(event.getMetadata()).entries) {
                val metadataValues = ContentValues()
                metadataValues.put("event_id", eventId)
                metadataValues.put("name", entry.key)
                metadataValues.put("value", entry.value)
                database.insert("event_metadata", null, metadataValues)
            }

            eventId
        }
    }

    /**
     * Runs on the subscribing thread and blocks it for each page through blockingFirst. The first
     * request uses the first-page length and no next_tile_id; later requests use the next-page
     * length and the id returned by the previous response. Paging stops, and the emitter
     * completes, once a response carries no next_tile_id text.
     */
    override fun subscribe(emitter: ObservableEmitter<AggregatorTileListResponse>) {
        val params = first as RequestParams
        val repository = second as AggregatorTileRepository
        val tileListId = third as String
        var length: Int = ServiceAccessor.getClientConfig().getInt("featured_screen_first_page_length")
        var nextTileId: String? = ""

        do {
            // The same params object is reused on every pass, so each iteration adds its
            // parameters, plus the common ones, to it again.
            params.addParam("length", length.toString())
            if (StringUtils.hasText(nextTileId)) {
                params.addParam("next_tile_id", nextTileId!!)
            }

            // Any failure emits onError and returns, so no further pages are requested and
            // onComplete is never called; responses already emitted stay delivered.
            try {
                EventHub.getInstance().debug("b", "Load next aggregator batch")
                AggregatorTileRepository.CommonParams.addCommonParams(params)
                val map = params.buildRequestParams()
                val tileListV2 = repository.api.getTileListV2(tileListId, map)
                val response = RxJavaInterop.toV3Observable(tileListV2).blockingFirst() as AggregatorTileListResponse
                EventHub.getInstance().debug("b", "Loaded batch")
                nextTileId = response.next_tile_id
                emitter.onNext(response)
            } catch (e: Exception) {
                emitter.onError(e)
                return
            }

            length = ServiceAccessor.getClientConfig().getInt("featured_screen_next_page_length")
        } while (StringUtils.hasText(nextTileId))

        emitter.onComplete()
    }

    /**
     * Persists the event through the scheduler's event store before scheduling its transport
     * context with the value 1, and returns null because this critical section yields no result.
     */
    override fun execute(): Any? {
        val scheduler = first as EventScheduler
        val transportContext = second as TransportContext
        val event = third as EventInternal
        scheduler.eventStore.persist(transportContext, event)
        scheduler.store.schedule(transportContext, 1)
        return null
    }
}
