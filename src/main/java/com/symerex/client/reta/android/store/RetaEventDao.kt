package com.symerex.client.reta.android.store

/**
 * Access to the stored RETA events (table RETA_EVENT); implemented by RetaEventDao_Impl.
 */
interface RetaEventDao {
    fun countAll(): Int

    fun countByStatus(status: String?): Int

    /** At most maxLimit events with the status, in id order. */
    fun getByStatus(maxLimit: Int, status: String?): ArrayList<RetaDatabaseEvent>?

    fun findEventByID(id: Int): RetaDatabaseEvent?

    /** The event with the oldest timestamp, or null when none is stored. */
    fun getOldestEvent(): RetaDatabaseEvent?

    /** Stores the event; returns its row id. */
    fun insert(event: RetaDatabaseEvent): Long

    /** Writes the event's status and timestamp back; returns the number of rows changed. */
    fun updateSendEvents(event: RetaDatabaseEvent): Int

    /** Removes the event with this id; returns the number of rows removed. */
    fun updateDataBase(retaEventId: Int): Int

    fun updateStatusOlderThan(ts: Long, status: String?): Int

    fun deleteOldest()

    fun deleteOlderThan(ts: Long, status: String?): Int

    fun clearAll()
}
