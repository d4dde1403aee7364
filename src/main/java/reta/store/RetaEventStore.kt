package reta.store

import com.symerex.client.reta.android.store.EventStatus
import com.symerex.client.reta.android.store.RetaDatabaseEvent
import com.symerex.client.reta.error.RetaOperation

/**
 * Persistent queue of events tracked by ID and status; pending events are read in batches, then
 * updated or removed.
 */
interface RetaEventStore {
    /**
     * Returns whether or not the store contains the specified event ID.
     *
     * @param retaEventId event ID
     * @return true if the ID is stored; false otherwise
     */
    fun containsEvent(retaEventId: String): Boolean

    /**
     * Returns a collection of events waiting in the store.
     *
     * @param maxCount maximum count to read
     * @return list of pending events with their data
     */
    fun loadBatch(maxCount: Int): MutableList<RetaDatabaseEvent>

    /**
     * Returns the number of events that can be processed.
     *
     * @return number of pending events
     */
    val pendingCount: Int

    /**
     * Returns the number of events currently in the store.
     *
     * @return total number of events
     */
    val storedCount: Int

    /**
     * Updates the status of the specified events.
     *
     * @param operation operation
     * @param events events
     * @param status event status
     *
     * @return true if all events were updated successfully
     */
    fun updateStatus(operation: RetaOperation, events: List<RetaDatabaseEvent>, status: EventStatus): Boolean

    /**
     * Removes the specified events.
     *
     * @param operation operation
     * @param events events
     *
     * @return true if all events were removed successfully
     */
    fun removeEvents(operation: RetaOperation, events: List<RetaDatabaseEvent>): Boolean

    /**
     * Removes every stored event, whatever its status.
     */
    fun clear()
}
