/*
 * Stores each received list in the model's recordingsByType map under the fixed type, replacing
 * any earlier list for that type.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

internal class RecordingListConsumer(
    private val model: ManageRecordingsModel,
    private val type: ManageRecordingsModel.RecordingType
) :
    io.reactivex.rxjava3.functions.Consumer<List<ContentData>> {
    override fun accept(recordingList: List<ContentData>) {
        model.recordingsByType.put(type, recordingList)
    }
}
