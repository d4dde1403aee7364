package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.rest.data.ChannelData

/**
 * Holds the options for recording an entire series: the original rule, if any, a working copy of it
 * and the selection of channels to record on.
 */
class SeriesRecordingOptions(seriesId: String, availableChannels: Collection<ChannelData>, options: SeriesRecordingRule?) {

    /**
     * Null means no rule existed yet. The view uses this to keep OK enabled with an empty
     * selection and to decide whether an empty selection asks to stop recording.
     */
    val originalOptions: SeriesRecordingRule? = options
    val workingOptions: SeriesRecordingRule = if (options == null) {
        // We were not given existing options, so we create fresh ones.
        SeriesRecordingRule(
            seriesId,
            false,
            0,
            availableChannels.map { it.id }
        )
    }
    else {
        // We were given existing options, so clone them
        SeriesRecordingRule(seriesId = options.seriesId).also {
            it.allowReruns = options.allowReruns
            it.channelIds.addAll(options.channelIds)
            it.postRoll = options.postRoll
            it.acrossAllChannels = options.acrossAllChannels
        }
    }

    /**
     * Selected ids with no matching available channel are dropped here, so this selection can hold
     * fewer ids than workingOptions.channelIds.
     */
    var channelSelection = ChannelSelectionModel(availableChannels, workingOptions.channelIds.filterNotNull())

    /** Returns a copy of the internal channel selection for editing in the context of a display option. */
    fun copyChannelSelection() = ChannelSelectionModel(channelSelection.getAllChannels().toList(), channelSelection.selectedIds.toList())

    /**
     * Names follow selection order, and an empty selection gives an empty string.
     */
    fun getSelectedChannelNamesCsv() = channelSelection.getSelectedChannels().joinToString(", ") { it.name }
}
