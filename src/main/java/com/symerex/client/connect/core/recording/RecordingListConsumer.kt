package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

internal class RecordingListConsumer(
    private val model: ManageRecordingsModel,
    private val type: ManageRecordingsModel.RecordingType
) :
    io.reactivex.rxjava3.functions.Consumer<List<Recording>> {
    /**
     * Replaces any earlier list stored for this type.
     */
    override fun accept(recordingList: List<Recording>) {
        model.recordingsByType.put(type, recordingList)
    }
}
