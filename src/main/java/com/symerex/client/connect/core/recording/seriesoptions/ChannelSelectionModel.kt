/*
 * Holds the channels that can be chosen for a series recording and the set of ids currently
 * chosen. An id-to-channel map is built once for lookups. The selection is an open mutable set
 * that the adapter and the view change directly.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.rest.data.ChannelData

/**
 * The selections model specific to the List of Channels that can be selected in the context of SeriesRecordings.
 */
class ChannelSelectionModel(availableChannels: Collection<ChannelData>, selectedChannelIds: Collection<String>) {
    /**
     * When two channels share an id, the later one wins here, while allChannels keeps both.
     */
    private val channelsById: MutableMap<String, ChannelData> = linkedMapOf()
    private val allChannels: List<ChannelData> = availableChannels.toList()
    /**
     * Insertion-ordered and free of duplicates, so getSelectedChannels lists channels in the order
     * they were selected.
     */
    val selectedIds: MutableSet<String> = linkedSetOf()

    init {
        availableChannels.forEach {
            channelsById[it.id] = it
        }
        // Ids with no matching available channel are dropped; for available {a,b} and given {b,c},
        // the selection starts as {b}.
        selectedIds.addAll(selectedChannelIds.filter { it in channelsById.keys })
    }

    fun getAllChannels(): List<ChannelData> = allChannels
    fun getChannel(channelId: String): ChannelData? = channelsById[channelId]
    /**
     * Ids added to selectedIds later that match no channel are skipped by mapNotNull.
     */
    fun getSelectedChannels(): List<ChannelData> = selectedIds.mapNotNull { channelsById[it] }.toList()
    fun hasSelection() = selectedIds.isNotEmpty()

}
