package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

class RecordingListConsumer2 internal constructor(private val recordings: List<Recording>) : io.reactivex.rxjava3.functions.Consumer<List<Recording>> {

    override fun accept(recordingsList: List<Recording>) {
        // Recordings also present in the new list are deleted first and then re-added by the
        // update loop below, so each is replaced by the incoming copy.
        for (individualRecord in recordings) {
            if (recordingsList.contains(individualRecord)) {
                RecordingManager.modifyLocalIndividualRecordings(individualRecord, "delete", false)
            }
        }
        for (individualRecord in recordingsList) {
            RecordingManager.modifyLocalIndividualRecordings(individualRecord, "update", false)
        }
    }
}
