/*
 * Stores one EPG fetch batch as a Room row keyed by batchId, and toRequest turns it back into the
 * client's EpgBatch request object.
 */
package app.epg

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.symerex.client.connect.core.epg.EpgBatch

@Entity
data class RoomEpgBatch (
    @PrimaryKey val batchId:String,
    val channelIds:List<String>,
    val startTime:Long,
    val duration:Long,
    val lastLoadedTime:Long,
    val regionId:String
){
    /**
     * The stored duration is written to EpgBatch.endTime as it is, and lastLoadedTime becomes
     * fetchedAt.
     */
    fun toRequest(): EpgBatch {
        return EpgBatch().apply {
            id = batchId
            channelIds = this@RoomEpgBatch.channelIds
            startTime = this@RoomEpgBatch.startTime
            endTime = duration
            fetchedAt = lastLoadedTime
            region = regionId
        }
    }
}
