/*
 * Room DAO for RoomEpgBatch rows in LITE_BATCH_DATA. It clears the table, deletes rows by id, and
 * looks up a single row by id. It also reads through raw queries whose SQL the caller builds as a
 * SupportSQLiteQuery.
 */
package app.channel

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.epg.RoomEpgBatch

@Dao
interface ChannelDao : BaseDao<RoomEpgBatch> {


    @Query("DELETE FROM LITE_BATCH_DATA")
    fun deleteAll()

    @Query("SELECT * FROM LITE_BATCH_DATA WHERE id = :id LIMIT 1")
    fun getById(id: String): RoomEpgBatch?

    @RawQuery
    fun getAll(query: SupportSQLiteQuery): ArrayList<RoomEpgBatch>

    @RawQuery
    fun getAllByQuery(query: SupportSQLiteQuery): ArrayList<RoomEpgBatch>

    @Query("DELETE FROM LITE_BATCH_DATA WHERE id IN (:ids)")
    fun deleteByIds(ids: List<String>)

    @RawQuery
    fun getRegionsByQuery(query: SupportSQLiteQuery): List<String>

    /**
     * Deletes from epg_batch every row whose regionId is not among regionIds.
     */
    @Query("DELETE FROM epg_batch WHERE regionId NOT IN (:regionIds)")
    fun deleteBatchesNotInRegions(regionIds: List<String>)

}
