/*
 * Stores one EPG program as a Room row together with local bookkeeping: when it was last updated
 * and which batch it came from. toLiteProgramData returns only the program fields, as the lighter
 * model used by the REST layer.
 */
package app.epg

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.squareup.moshi.Json

/**
 * The primary key is programId alone, not programIdWithBatchId, so only one row per program id can
 * exist, whichever batch it came from.
 */
@Entity
class RoomProgramData(
    var lastUpdated:Long= 0,
    @ColumnInfo(name = "batch_id") var batchId:String?=null,
    @PrimaryKey @field:Json(name = "id") var programId: String = "" ,
    @field:Json(name = "name") var name: String = "" ,
    @field:Json(name = "start_time") var startTime: Long = 0 ,
    @field:Json(name = "end_time") var endTime: Long = 0 ,
    @field:Json(name = "channel_id") var channelId: String = "" ,
    @field:Json(name = "is_repeat") var isRepeat: Boolean = true ,
    @field:Json(name = "series_id") var seriesId: String = "" ,
    @field:Json(name = "series_name") var seriesName: String = "" ,
    @field:Json(name = "subcategory") var subcategory: String = "",
    @ColumnInfo(name = "program_id_with_batch_id") var programIdWithBatchId:String=""
){
    /**
     * Copies the nine program fields; lastUpdated, batchId and programIdWithBatchId are local only
     * and do not reach LiteProgramData.
     */
    fun toLiteProgramData(): LiteProgramData {
        return LiteProgramData().apply {
            id = this@RoomProgramData.programId
            name = this@RoomProgramData.name
            startTime = this@RoomProgramData.startTime
            endTime = this@RoomProgramData.endTime
            channelId = this@RoomProgramData.channelId
            isRepeat = this@RoomProgramData.isRepeat
            seriesId = this@RoomProgramData.seriesId
            seriesName = this@RoomProgramData.seriesName
            subcategory = this@RoomProgramData.subcategory
        }
    }
}
