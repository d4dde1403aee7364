/*
 * Room DAO storing RoomChannelData in LITE_SERIES_DATA. It clears the table, finds one row by
 * seriesId and categoryId, counts rows by seriesId or by name, and reads through caller-built raw
 * queries.
 */
package app.channel

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.epg.RoomChannelData

@Dao
interface SeriesDao : BaseDao<RoomChannelData> {

    @Query("DELETE FROM LITE_SERIES_DATA")
    fun deleteAll()

    /**
     * The name argument is matched against seriesId, and region against categoryId.
     */
    @Query("SELECT * FROM LITE_SERIES_DATA WHERE seriesId = :name AND categoryId = :region LIMIT 1")
    fun getByName(name: String, region: String): RoomChannelData?

    @Query("SELECT COUNT(*) FROM LITE_SERIES_DATA WHERE seriesId IN (:ids)")
    fun countByIds(ids: List<String>): Int

    @Query("SELECT COUNT(*) FROM LITE_SERIES_DATA WHERE name IN (:names)")
    fun countByNames(names: List<String>): Int

    @RawQuery
    fun getAllByQuery(query: SupportSQLiteQuery): ArrayList<RoomChannelData>

}
