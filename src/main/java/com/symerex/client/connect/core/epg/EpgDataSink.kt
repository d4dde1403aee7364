/*
 * Declares the operations the EPG loader uses on its local store: writing and reading programs by
 * batch, channel or time range, storing and reading batches and channels, and removing data by
 * region, by channel, by staleness or altogether.
 */
package com.symerex.client.connect.core.epg

import app.epg.RoomEpgBatch
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.liteEpg.LiteProgramData

/**
 * Program store of the EPG; implemented by [EpgDataBaseImpl].
 */
interface EpgDataSink {
    fun storeProgramsForBatch(programs: List<LiteProgramData>, epgBatch: EpgBatch)
    fun getProgramsByChannelIdsAndTimeRange(channelIds: List<String>, startTime: Long, endTime: Long): List<LiteProgramData?>
    fun getProgramsByChannelId(channelId: String, timeInSecs: Long): LiteProgramData?
    fun getProgramsByBatchId(batchId: String): List<LiteProgramData?>?
    fun storeBatches(batches: ArrayList<EpgBatch>)
    fun getBatchesById(batchId: String): EpgBatch?
    fun getChannelsByIdAndRegion(channelId: String, region: String?): ChannelData?
    fun getChannelsByRegion(region: String): List<ChannelData?>?
    fun storeChannels(channels: List<ChannelData>)
    /**
     * Both channel removal methods return an Int, whose meaning the implementation defines.
     */
    fun removeChannelsNotInRegions(regionTds: List<String>): Int
    fun getBatchRegions(): List<String>
    fun deleteBatchesNotInRegions(regionId: List<String>)
    /**
     * Takes batch ids already grouped into lists, one inner list per group.
     */
    fun clearPrograms(batchIds: List<List<String>>)
    fun deleteStaleBatchesAndPrograms(roomBatchList: List<RoomEpgBatch>)
    fun removeChannelData(channelIds: List<String>): Int
    fun reset()
}
