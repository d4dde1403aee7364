/*
 * Receives outgoing messages and sends them to the server along one of two paths. When the store's
 * containsEvent check returns true, the message goes into an in-memory queue, and a coroutine
 * drains that queue in batches straight to the connection. Otherwise a one-shot timer is
 * scheduled, and its tick calls publishStoredMessages, which loads stored events in batches,
 * publishes them, and updates or removes them in the store. Both paths share storeSucceeded, and
 * failed publishes go through createErrorEvent, which throttles them and encodes them for
 * errorCallback.
 */
package com.symerex.client.reta.logger

import android.util.Base64
import buffer.EventBuffer
import manager.EventManagerBase
import com.symerex.client.reta.android.store.EventStatus
import com.symerex.client.reta.android.store.RetaDatabaseEvent
import com.symerex.client.reta.error.RetaOperation
import com.torvatro.kmm.reta.api.RetaResponse
import com.torvatro.kmm.reta.connection.EventConnection
import app.errorcodes.RetaErrorCodes
import messages.OutgoingMessage
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleTimer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import events.EventListener
import reta.store.RetaEventStore

class NetworkLogger(
    private val store: RetaEventStore,
    private val connection: EventConnection,
    internal val retaClient: EventManagerBase,
    private val publishIntervalSeconds: Int,
    private val errorCallback: (operationCode: Int?, exceptionCode: Int?, httpErrorCode: Int?, errorMessage: String) -> Unit
) : EventListener {
    /**
     * Holds the result of the latest store call: containsEvent in onEvent, or the status and
     * removal calls in the publish loop. True sends onEvent down the direct-push path and makes
     * the publish loop stop.
     */
    private var storeSucceeded = false
    /**
     * A new publish coroutine is launched only when this is null or no longer active.
     */
    private var publishJob: Job? = null
    /**
     * Same rule as publishJob, for the coroutine that drains eventQueue.
     */
    private var pushJob: Job? = null
    /**
     * Checked on each pass of the publish loop and reset to false when the run ends.
     */
    private var isPublishing = false
    /**
     * Disposed and replaced whenever onEvent schedules a timer, and cleared after a publish run or
     * a timer error.
     */
    internal var pendingTimer: Disposable? = null

    /**
     * Wall-clock millis at the end of the last publish run. While it is 0, the elapsed time
     * exceeds the flush interval, so the first timer delay is 0.
     */
    @Volatile
    private var lastPublishTime: Long = 0
    /**
     * Wall-clock millis of the last reported error. Its initial 0 lets the first error through the
     * throttle.
     */
    @Volatile
    private var lastErrorEventTime: Long = 0
    private val eventQueue = EventBuffer(0)

    override fun onEvent(event: OutgoingMessage) {
        val retaEventString = Json.encodeToString(
            OutgoingMessage.serializer(),
            event
        )
        if (store.pendingCount > publishIntervalSeconds) {
            store.clear()
        }
        retaClient.logger?.trace("Adding to Store :: " + retaEventString)
        // This result also chooses the path below: true queues the event for direct push, and
        // false schedules the stored-publish timer.
        storeSucceeded = store.containsEvent(retaEventString)
        if (storeSucceeded) {
            // At capacity the oldest queued event is polled away, so the newest one is kept.
            eventQueue.events.let { queue ->
                if (queue.size >= eventQueue.capacity) {
                    queue.poll()
                }
                queue.add(event)
            }
            // Only one push coroutine runs at a time. While one is active, this event stays in the
            // shared queue for it to drain.
            val canStartPublishEvent = pushJob == null || pushJob?.isActive == false
            if (canStartPublishEvent) {
                pushJob = CoroutineScope(Dispatchers.IO).launch {
                    var failureResponse: RetaResponse? = null
                    loop@ do {
                        if (eventQueue.events.isEmpty()) break@loop

                        if (!storeSucceeded) {
                            break@loop
                        }

                        val pendingEvents = eventQueue.run {
                            events.let {
                                if (!it.isEmpty()) {
                                    val pendingEvents = ArrayList<OutgoingMessage>()
                                    // Takes up to batchSizeLimit events per pass. For example, 25
                                    // queued events with a limit of 10 go out as 10, 10 and then
                                    // 5.
                                    for (index in 0 until retaClient.batchSizeLimit) {
                                        if (it.isEmpty()) {
                                            break
                                        }
                                        it.poll()?.let { pendingEvents.add(it) }
                                    }
                                    pendingEvents
                                } else {
                                    emptyList()
                                }
                            }
                        }

                        if (pendingEvents.isNotEmpty()) {
                            retaClient.logger?.trace("Direct push to server event count : ${pendingEvents.size}")
                            val response = connection.publishEvents(pendingEvents)

                            if (response.isSuccess) {
                                retaClient.logger?.trace("Publish Event :: Direct push to server Success")
                                continue@loop
                            }

                            // Keeps the failed response and stops; events already polled for that
                            // batch are not put back in the queue.
                            failureResponse = response
                            break@loop
                        }
                    } while (true)

                    failureResponse?.let{ response ->
                        createErrorEvent(response)
                        retaClient.logger?.trace("Publish Event :: Direct push to server failed")
                        this.cancel(CancellationException("Failed to Pushed!"))
                    }
                }
            } else {
                retaClient.logger?.trace("Publish Event :: Do nothing as Job is already active")
            }
            return
        }

        // Any earlier pending timer is dropped, so onEvent leaves at most one timer pending.
        pendingTimer?.dispose()
        pendingTimer = null

        run {
            val eventCount = store.storedCount

            // The delay is whatever remains of the flush interval since the last publish. With a
            // 30 s interval and a publish 10 s ago, durationBound is 10000 and the delay is 20000
            // ms. A publish 45 s ago clamps to 30000 and gives 0. A clock set back gives a
            // negative duration, which clamps to 0 and yields the full interval.
            val durationMillis = System.currentTimeMillis() - lastPublishTime
            val durationBound0 = kotlin.math.max(durationMillis, 0L)
            val durationBound = kotlin.math.min(
                durationBound0,
                retaClient.eventFlushIntervalSeconds * 1000L
            )
            val elapsedTime = kotlin.math.max(0L, retaClient.eventFlushIntervalSeconds * 1000L - durationBound)

            retaClient.logger?.debug(
                "RetaSDK",
                "Event count is $eventCount and delay is $elapsedTime millis"
            )

            // When at least a full batch is already stored, publishing starts at once.
            val initialDelay = if (eventCount < retaClient.batchSizeLimit) {
                 elapsedTime
            } else {
                0L
            }
            // The tick consumer calls publishStoredMessages; the error consumer logs the error and
            // clears pendingTimer.
            val timerObserver = ConsumerSingleObserver(
                IntervalTickConsumer<Long>(this),
                IntervalErrorConsumer<Throwable>(this)
            )
            SingleTimer(
                initialDelay,
                TimeUnit.MILLISECONDS,
                io.reactivex.rxjava3.schedulers.Schedulers.computation()
            ).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(timerObserver)
            // Kept so that a later onEvent or a finished publish run can dispose it.
            pendingTimer = timerObserver
        }
        // On this path, any events still queued for direct push are dropped from memory.
        eventQueue.events.clear()
    }

    /**
     * Turns a failed response into a single errorCallback call. It is synchronized because both
     * coroutines share the throttle check and the timestamp.
     */
    private fun createErrorEvent(retaResponse: RetaResponse) {
        synchronized(this) {
            retaClient.logger?.trace("inside createErrorEvent")
            // The Error Event response will not be send to server but will be replied
            // to the client through callback.
            if (System.currentTimeMillis() - lastErrorEventTime <= 300000) {
                // Allows at most one callback per 300000 ms (five minutes); failures inside that
                // window are only traced.
                retaClient.logger?.trace("Last Error Event was recently created !!!")
                return
            }
            try {
                // The time is stamped before the callback, so a callback that throws still counts
                // toward the throttle.
                lastErrorEventTime = System.currentTimeMillis()
                retaResponse.let {
                    if (it.isException) {
                        // For exception responses, the class name is mapped to a code through
                        // SQL_EXCEPTION_CODES (0 when it is not listed), and -1 is passed as the
                        // HTTP code.
                        errorCallback(
                            it.operationCode,
                            RetaErrorCodes.SQL_EXCEPTION_CODES[it.exceptionClassName]?.toInt() ?: 0,
                            -1,
                            encodeErrorMessage(it.exceptionClassName + " :: " + it.errorMessage)
                        )
                    } else {
                        errorCallback(
                            it.operationCode,
                            -1,
                            it.httpErrorCode,
                            encodeErrorMessage(it.errorMessage)
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions from encoding or the callback are printed and not rethrown, so the
                // calling coroutine carries on.
                e.printStackTrace()
            }
        }
    }

    /**
     * Each timer tick lands here. The method does nothing when the store is empty or a run is
     * already active.
     */
    fun publishStoredMessages() {
        val pendingEventsCount = store.storedCount
        if (pendingEventsCount > 0) {
            isPublishing = true
            val canStartPublishEvent = publishJob == null || publishJob?.isActive == false
            if (canStartPublishEvent) {
                publishJob = CoroutineScope(Dispatchers.IO).launch {
                    var cancelPublish = false
                    loop@ do {
                        // The run ends when it has been switched off, the store is empty, or a
                        // store call has returned true.
                        if (!isPublishing || store.storedCount <= 0) {
                            break@loop
                        }

                        if (storeSucceeded) {
                            break@loop
                        }

                        val storedEvents = ArrayList<RetaDatabaseEvent>()
                        val pendingEvents = ArrayList<OutgoingMessage>()

                        storedEvents.addAll(store.loadBatch(retaClient.batchSizeLimit))
                        retaClient.logger?.debug(
                            "RetaSDK",
                            "number of events fetched from store:" + storedEvents.size
                        )

                        for (storedEvent in storedEvents) {
                            try {
                                val retaEvent = storedEvent.retaEvent
                                pendingEvents.add(
                                    Json.decodeFromString(OutgoingMessage.serializer(), retaEvent)
                                )
                                // Marks the event PUBLISHING. Once any store call returns true,
                                // further store changes in this run are skipped.
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        store.updateStatus(
                                            RetaOperation.UPDATE_NEW_PUBLISH,
                                            listOf(storedEvent),
                                            EventStatus.PUBLISHING
                                        )
                                }
                            } catch (exp: Exception) {
                                // An event whose stored text fails to decode is removed from the
                                // store rather than retried.
                                if (!storeSucceeded) {
                                    storeSucceeded = store.removeEvents(
                                        RetaOperation.DELETE_FAIL_TO_DESERIALIZE,
                                        listOf(storedEvent)
                                    )
                                }
                            }
                        }

                        if (pendingEvents.isNotEmpty()) {
                            val response = connection.publishEvents(pendingEvents)
                            retaClient.logger?.trace("publish status of events : " + response.isSuccess)

                            if (response.isSuccess) {
                                if (!storeSucceeded) {
                                    // Sent events are removed from the store. If the publish
                                    // fails, the events go back to NEW below for a later run.
                                    storeSucceeded = store.removeEvents(
                                        RetaOperation.DELETE_SUCCESS_POST_TO_SERVER,
                                        storedEvents
                                    )
                                }
                                delay(500)
                            } else {
                                createErrorEvent(response)
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        store.updateStatus(
                                            RetaOperation.UPDATE_PUBLISH_NEW,
                                            storedEvents,
                                            EventStatus.NEW
                                        )
                                }
                                delay(500)
                            }

                            // Only a successful batch where every store call returned false moves
                            // on to the next batch; any other outcome ends the run.
                            if (!storeSucceeded && response.isSuccess) {
                                continue@loop
                            }
                            cancelPublish = true
                            break@loop
                        }
                    } while (true)
                    if (cancelPublish) {
                        // Cancellation is cooperative, so the following lines, which do not
                        // suspend, still run and reset the timer and flags.
                        this.cancel(CancellationException("Cancelling Push Event Job"))
                    }
                    // Recorded even after a failure, so the next timer delay counts from here.
                    lastPublishTime = System.currentTimeMillis()
                    pendingTimer?.dispose()
                    pendingTimer = null
                    isPublishing = false
                }
            } else {
                retaClient.logger?.trace("Publish Event :: Do nothing as Job is already active")
            }
        }
    }

    companion object {
        /**
         * Caps the message at 200 characters: a 250-character message becomes its first 197
         * characters plus "...". The UTF-8 bytes are then Base64 encoded URL-safe, unpadded and on
         * a single line.
         */
        private fun encodeErrorMessage(fullErrorMessage: String): String {
            val isLarge = fullErrorMessage.length > 200
            val errorMessage = if (isLarge) {
                fullErrorMessage.substring(0, 197) + "..."
            } else {
                fullErrorMessage
            }
            return Base64.encodeToString(
                errorMessage.toByteArray(),
                Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP
            )
        }
    }
}
