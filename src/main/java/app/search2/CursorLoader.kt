package app.search2

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.datatransport.runtime.util.PriorityMapping
import javax.inject.Provider

/**
 * The SQLite store of transport events (tables transport_contexts, events, event_payloads,
 * event_metadata and log_event_dropped): its database, its size limits and the dropped-event
 * counts. PresenterFactory builds it from two clocks, the limits, the schema helper and the
 * package name provider.
 */
class CursorLoader(
    wallClock: Clock,
    clock: Clock,
    @JvmField val config: Limits,
    private val schemaManager: SQLiteOpenHelper,
    packageName: Provider<in String>?
) {

    /** One step run against the store's database. */
    interface CursorCallback<T, U> {
        fun apply(database: T): U
    }

    /** maxStorage bytes for the whole database; payloads longer than maxChunkSize bytes are split. */
    class Limits(private val maxStorage: Long, private val maxChunkSize: Int) {
        fun getMaxStorage(): Long = maxStorage

        fun getMaxChunkSize(): Int = maxChunkSize
    }

    fun getDb(): SQLiteDatabase = schemaManager.writableDatabase

    /** Adds count to the dropped events of transportName for reason; the first drop makes the row. */
    fun recordDropped(count: Long, reason: LogEventDropped.Reason, transportName: String) {
        val db = getDb()
        val reasonNumber = reason.number.toString()
        val exists = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?",
            arrayOf(transportName, reasonNumber)).use { it.count > 0 }
        if (exists) {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                arrayOf<Any>(count, transportName, reasonNumber))
        } else {
            val values = ContentValues()
            values.put("log_source", transportName)
            values.put("reason", reason.number)
            values.put("events_dropped_count", count)
            db.insert("log_event_dropped", null, values)
        }
    }

    companion object {
        /** Row id of the stored context with the same backend, priority and extras; null when there is none. */
        @JvmStatic
        fun findContextId(database: SQLiteDatabase, transportContext: TransportContext): Long? {
            val selection = StringBuilder("backend_name = ? and priority = ?")
            val args = arrayListOf(transportContext.backendName, PriorityMapping.toInt(transportContext.priority).toString())
            val extras = transportContext.extras
            if (extras != null) {
                selection.append(" and extras = ?")
                args.add(Base64.encodeToString(extras, 0))
            } else {
                selection.append(" and extras is null")
            }
            return database.query("transport_contexts", arrayOf("_id"), selection.toString(), args.toTypedArray(),
                null, null, null).use { if (it.moveToNext()) it.getLong(0) else null }
        }
    }
}
