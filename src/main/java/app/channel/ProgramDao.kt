/*
 * Room DAO for RoomProgramData rows in LITE_PROGRAM_DATA. It clears all rows or the rows of given
 * batches, returning the deleted count. It reads programs by batch, by channels and time window,
 * or the single one airing at an instant.
 */
package app.channel

import androidx.room.Dao
import androidx.room.Query
import app.epg.RoomProgramData

@Dao
interface ProgramDao : BaseDao<RoomProgramData> {


    @Query("DELETE FROM LITE_PROGRAM_DATA")
    fun deleteAll(): Int

    @Query("DELETE FROM LITE_PROGRAM_DATA WHERE batchId = :batchId")
    fun deleteByBatchId(batchId: String): Int

    @Query("DELETE FROM LITE_PROGRAM_DATA WHERE batchId IN (:batchIds)")
    fun deleteByBatchIds(batchIds: List<String>): Int

    @Query("SELECT * FROM LITE_PROGRAM_DATA WHERE batchId=:batchId")
    fun getProgramsByBatchId(batchId: String): ArrayList<RoomProgramData>

    /**
     * Programs that overlap the window match. With startTime=100 and endTime=200, programs
     * running 50..250 and 150..250 both match and one running 250..300 does not.
     */
    @Query("SELECT * FROM LITE_PROGRAM_DATA WHERE startTime <= :endTime AND endTime >= :startTime AND channelId IN (:channelIds)")
    fun getProgramsInChannels(channelIds: List<String>, startTime: Long, endTime: Long): ArrayList<RoomProgramData>

    /**
     * Both bounds are inclusive, so at time 150 a program running 100..150 and one running
     * 150..200 both match. With no ORDER BY, LIMIT 1 does not fix which of them is returned.
     */
    @Query("SELECT * FROM LITE_PROGRAM_DATA WHERE channelId = :channelId AND startTime <= :time AND endTime >= :time LIMIT 1")
    fun getCurrentProgram(time: Long, channelId: String): RoomProgramData?

}
