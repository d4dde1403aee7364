/*
 * Stores and reads EPG batches in the epg_batch table, by hand, in the shape of a Room-generated
 * DAO. Each write runs in its own database transaction that commits only if every statement
 * succeeds, and each method first asserts it is not inside a suspending transaction. The
 * channelIds list goes into one text column through ListAdapters.toCsv and comes back through
 * fromCsv. Reads of caller-built queries all go through readBatches, which finds the six columns
 * by name.
 */
package app.channel

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.epg.RoomEpgBatch
import app.json2.ListAdapters

/**
 * Room DAO over the `epg_batch` table; channelIds are stored as one CSV column.
 */
public class EpgBatchDaoImpl(private val database: RoomDatabase) : ChannelDao {

    /**
     * INSERT OR REPLACE: a row that conflicts with an existing one on a unique constraint replaces
     * it instead of aborting the whole list's transaction.
     */
    private val insertAdapter = object : EntityInsertionAdapter<RoomEpgBatch>(database) {
        public override fun createQuery(): String =
            "INSERT OR REPLACE INTO `epg_batch` (`batchId`,`channelIds`,`startTime`,`duration`,`lastLoadedTime`,`regionId`) VALUES (?,?,?,?,?,?)"

        // Bind positions 1 to 6 follow the column order of the INSERT above; changing one means
        // changing the other.
        public override fun bind(statement: SupportSQLiteStatement, entity: RoomEpgBatch) {
            statement.bindString(1, entity.batchId)
            statement.bindString(2, ListAdapters.toCsv(entity.channelIds))
            statement.bindLong(3, entity.startTime)
            statement.bindLong(4, entity.duration)
            statement.bindLong(5, entity.lastLoadedTime)
            statement.bindString(6, entity.regionId)
        }
    }

    /**
     * Rows are matched by batchId alone; the other fields of the passed entity play no part.
     */
    private val deleteAdapter = object : EntityDeletionOrUpdateAdapter<RoomEpgBatch>(database) {
        public override fun createQuery(): String = "DELETE FROM `epg_batch` WHERE `batchId` = ?"

        public override fun bind(statement: SupportSQLiteStatement, entity: RoomEpgBatch) {
            statement.bindString(1, entity.batchId)
        }
    }

    /**
     * Room keeps and reuses one compiled statement; every acquire must be paired with release, as
     * deleteAll does in its finally block.
     */
    private val clearAllStatement = object : SharedSQLiteStatement(database) {
        public override fun createQuery(): String = "DELETE FROM epg_batch"
    }

    /**
     * If any row fails, setTransactionSuccessful is never reached and endTransaction rolls back
     * the rows already written, so a list is stored whole or not at all; an empty list commits an
     * empty transaction.
     */
    public override fun insertList(items: List<RoomEpgBatch>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(items)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Delegates so the vararg and list forms share one transaction path.
     */
    public override fun insertItems(vararg items: RoomEpgBatch) {
        insertList(items.asList())
    }

    public override fun deleteList(items: List<RoomEpgBatch>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            deleteAdapter.handleMultiple(items)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The statement is acquired before the transaction and released after it ends, even when the
     * delete throws.
     */
    public override fun deleteAll() {
        database.assertNotSuspendingTransaction()
        val stmt = clearAllStatement.acquire()
        database.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            clearAllStatement.release(stmt)
        }
    }

    public override fun getById(id: String): RoomEpgBatch? {
        // LIMIT 1 with firstOrNull gives null when no batch has the id; readBatches returns the
        // acquired query to Room's pool.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM epg_batch WHERE batchId = ? LIMIT 1", 1)
        statement.bindString(1, id)
        return readBatches(statement).firstOrNull()
    }

    /**
     * Both query methods accept any query whose rows carry all six columns by name; a missing
     * column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public override fun getAll(query: SupportSQLiteQuery): ArrayList<RoomEpgBatch> = readBatches(query)

    public override fun getAllByQuery(query: SupportSQLiteQuery): ArrayList<RoomEpgBatch> = readBatches(query)

    public override fun deleteByIds(ids: List<String>) = deleteWhere("batchId IN (", ids)

    /**
     * Only column 0 is read, and NULL values are skipped, so the list can be shorter than the row
     * count.
     */
    public override fun getRegionsByQuery(query: SupportSQLiteQuery): List<String> {
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query)
        try {
            val regions = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) regions.add(cursor.getString(0))
            }
            return regions
        } finally {
            cursor.close()
        }
    }

    /**
     * A row is kept only when its regionId is one of the given ids.
     */
    public override fun deleteBatchesNotInRegions(regionIds: List<String>) = deleteWhere("regionId NOT IN (", regionIds)

    /** Deletes the rows whose column matches [clause] over [values], one bound placeholder each. */
    private fun deleteWhere(clause: String, values: List<String>) {
        database.assertNotSuspendingTransaction()
        // For two values the statement becomes "DELETE FROM epg_batch WHERE regionId NOT IN
        // (?,?)", and values are bound in list order from position 1.
        val sql = StringBuilder("DELETE FROM epg_batch WHERE ").append(clause)
        appendPlaceholders(sql, values.size)
        sql.append(")")
        val stmt = database.compileStatement(sql.toString())
        values.forEachIndexed { i, value -> stmt.bindString(i + 1, value) }
        database.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The cursor is closed and a RoomSQLiteQuery is released back to Room's pool in finally, on
     * success and on failure alike.
     */
    private fun readBatches(query: SupportSQLiteQuery): ArrayList<RoomEpgBatch> {
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query)
        try {
            val batchId = getColumnIndexOrThrow(cursor, "batchId")
            val channelIds = getColumnIndexOrThrow(cursor, "channelIds")
            val startTime = getColumnIndexOrThrow(cursor, "startTime")
            val duration = getColumnIndexOrThrow(cursor, "duration")
            val lastLoadedTime = getColumnIndexOrThrow(cursor, "lastLoadedTime")
            val regionId = getColumnIndexOrThrow(cursor, "regionId")
            // Sized from cursor.count, so the list does not grow while rows are read.
            val result = ArrayList<RoomEpgBatch>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(RoomEpgBatch(cursor.getString(batchId), ListAdapters.fromCsv(cursor.getString(channelIds)),
                    cursor.getLong(startTime), cursor.getLong(duration), cursor.getLong(lastLoadedTime), cursor.getString(regionId)))
            }
            return result
        } finally {
            cursor.close()
            (query as? RoomSQLiteQuery)?.release()
        }
    }
}
