/*
 * Stores and reads EPG programs, channels and batches through the Room database held in holder, as
 * the EpgDataSink used by the rest of the EPG code. Storing a batch's programs deletes that
 * batch's old program rows, inserts the new ones, then writes the batch record stamped with the
 * current time. Program reads drop rows whose program id was already seen, keeping the first
 * returned. Channel reads are filtered by region, and the cleanup methods remove batches, programs
 * by chunks of batch ids, or every table on reset.
 */
package com.symerex.client.connect.core.epg

import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SimpleSQLiteQuery
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.TimeUtils
import app.epg.RoomEpgBatch
import app.epg.RoomProgramData
import app.epg.toRoomChannelData

internal class EpgDataBaseImpl(val holder: EPGRoomDatabase): EpgDataSink {

    private val departmentsAndMemoryCountMap = mutableMapOf<String, Int>()

    // Replaces the stored programs of a batch and records the batch with its fetch time
    override fun storeProgramsForBatch(programs: List<LiteProgramData>, epgBatch: EpgBatch) {
        // An empty list returns before anything is written, so the batch's old programs stay and
        // no batch record or fetch time is stored.
        if (programs.isEmpty()) return
        // Save ProgramId as a combination of programId and batchId
        val roomProgram = ArrayList<RoomProgramData>(programs.size).apply {
            programs.forEach {
                val id = it.id
                val batchId = epgBatch.id
                val channelId = it.channelId
                val name = it.name
                val startTime = it.startTime
                val endTime = it.endTime
                val subcategory = it.subcategory
                val isRepeat = it.isRepeat
                val seriesId = it.seriesId
                val seriesName =  it.seriesName
                // The key joins the program id and batch id with no separator, e.g. id "p1" in
                // batch "b7" gives "p1b7".
                val programId = "$id$batchId"
                add(RoomProgramData(batchId = batchId, programId = id, name = name, startTime = startTime, endTime = endTime, channelId = channelId, isRepeat = isRepeat, seriesId = seriesId, seriesName = seriesName, subcategory = subcategory, programIdWithBatchId = programId))

            }
        }

        // Old rows for the batch are deleted before inserting so a refetch replaces them. A
        // SQLiteException here is printed and the batch is left as stored. A null batch id skips
        // the delete entirely.
        try {
            epgBatch.id?.let { (holder as EPGRoomDatabase).programDao().deleteByBatchId(it) }
        } catch (e: SQLiteException) {
            e.printStackTrace()
            return
        }

        (holder as EPGRoomDatabase).programDao().insertList(roomProgram)

        val fetchedAt = TimeUtils.currentTime()
        // The time is written back onto the caller's EpgBatch as well as into the stored row.
        epgBatch.fetchedAt = fetchedAt
        val roomEpgBatch =  RoomEpgBatch(
            epgBatch.id,
            epgBatch.channelIds,
            epgBatch.startTime,
            epgBatch.endTime,
            epgBatch.fetchedAt,
            epgBatch.region
        )
        (holder as EPGRoomDatabase).batchDao().insertItems(roomEpgBatch)
        // The retryCount of the batch is logged under the label "debug hit index".
        log("|-- insertProgramDataIntoDB: batch id: ${epgBatch.id} debug hit index: ${epgBatch.retryCount} - Stored into db")
    }

    override fun getProgramsByChannelIdsAndTimeRange(
        channelIds: List<String>,
        startTime: Long,
        endTime: Long
    ): List<LiteProgramData?> {
        val roomProgramData = (holder as EPGRoomDatabase).programDao().getProgramsInChannels(channelIds, startTime, endTime)
        val dataList = if (roomProgramData.isEmpty()) {
            arrayListOf()
        } else {
            val seen = mutableSetOf<String>()
            // seen.add returns false for an id already in the set, so only the first row per
            // programId is kept and order is preserved, e.g. rows A, A, B become A, B.
            val distinctList = roomProgramData.filter { seen.add(it.programId) }
            distinctList.map { it.toLiteProgramData() }
        }
        return dataList
    }

    /**
     * Returns the program the DAO reports as current at timeInSecs on that channel, or null when
     * none matches.
     */
    override fun getProgramsByChannelId(channelId: String, timeInSecs: Long): LiteProgramData? {
        return (holder as EPGRoomDatabase).programDao().getCurrentProgram(timeInSecs, channelId)?.toLiteProgramData()
    }

    override fun getProgramsByBatchId(batchId: String): List<LiteProgramData?>? {
        val roomProgramData = (holder as EPGRoomDatabase).programDao().getProgramsByBatchId(batchId)
        // Same de-duplication as the channel query: the first row for each programId wins.
        val dataList = if (roomProgramData.isEmpty()) {
            arrayListOf()
        } else {
            val seen = mutableSetOf<String>()
            val distinctList = roomProgramData.filter { seen.add(it.programId) }
            distinctList.map { it.toLiteProgramData() }
        }
        return dataList
    }

    /**
     * Only the batch fields are copied, so each batch's programs are not touched here.
     */
    override fun storeBatches(batches: ArrayList<EpgBatch>) {
        (holder as EPGRoomDatabase).batchDao().insertList(batches.map {batch ->
            RoomEpgBatch(batch.id, batch.channelIds, batch.startTime, batch.endTime, batch.fetchedAt, batch.region)
        })
    }

    // get batch from db by batch id.
    override fun getBatchesById(batchId: String): EpgBatch? {
       return (holder as EPGRoomDatabase).batchDao().getById(batchId)?.toRequest()
    }

    override fun getChannelsByIdAndRegion(channelId: String, region: String?): ChannelData? {
        // A null region returns null straight from this method without querying the database.
        return (holder as EPGRoomDatabase).channelDao().getByName(channelId, region ?: return null)
            ?.toChannelData()
    }

    override fun getChannelsByRegion(region: String): List<ChannelData?>? {
        // The region is bound as a query argument and results come back ordered by channelNumber.
        // A null result from the DAO is passed on as null.
        val channelDataList = (holder as EPGRoomDatabase).channelDao().getAllByQuery(
            SimpleSQLiteQuery("SELECT * FROM channel_data WHERE region = ? ORDER BY channelNumber", arrayOf<Any?>(region))
        )?.map { it.toChannelData() }
        return channelDataList
    }

    /**
     * insert list of channels into Database
     */
    override fun storeChannels(channels: List<ChannelData>) {
        val channelList = channels.map { it.toRoomChannelData() }
        (holder as EPGRoomDatabase).channelDao().insertList(channelList)
    }

    override fun removeChannelsNotInRegions(regionTds: List<String>): Int {
       return (holder as EPGRoomDatabase).channelDao().countByNames(regionTds)
    }

    override fun getBatchRegions(): List<String> {
      // DISTINCT gives each regionId once, and a null result from the DAO becomes an empty list.
      return (holder as EPGRoomDatabase).batchDao().getRegionsByQuery(SimpleSQLiteQuery("SELECT DISTINCT(regionId) FROM epg_batch")) ?: emptyList()
    }

    override fun deleteBatchesNotInRegions(regionId: List<String>) {
        (holder as EPGRoomDatabase).batchDao().deleteBatchesNotInRegions(regionId)
    }

    override fun clearPrograms(batchIds: List<List<String>>) {
        deleteStaleProgramData(batchIds)
    }

    override fun deleteStaleBatchesAndPrograms(roomBatchList: List<RoomEpgBatch>) {
       (holder as EPGRoomDatabase).batchDao().deleteList(roomBatchList)
    }

    /**
     * Each inner list is sent as its own delete call, so the caller chooses how many batch ids go
     * into one statement.
     */
    private fun deleteStaleProgramData(batchIdChunks: List<List<String>>) {
        for (batchIdChunk in batchIdChunks) {
            (holder as EPGRoomDatabase).programDao().deleteByBatchIds(batchIdChunk)
        }
    }

    /**
     * delete channels by this channel ID
     */
    override fun removeChannelData(channelIds: List<String>): Int {
        // Returns the DAO's count result for the given ids.
        val affectedRows = (holder as EPGRoomDatabase).channelDao().countByIds(channelIds)
        return affectedRows
    }

    /**
     * Clears programs, then channels, then batches, all from the same database.
     */
    override fun reset() {
        (holder as EPGRoomDatabase).apply {
            programDao().deleteAll()
            channelDao().deleteAll()
            batchDao().deleteAll()
        }
    }

    /**
     * Sends debug messages to EventHub tagged with this class's full name.
     */
    fun log(msg: String) {
        EventHub.getInstance().debug(EpgDataBaseImpl::class.java.name, msg)
    }
}
