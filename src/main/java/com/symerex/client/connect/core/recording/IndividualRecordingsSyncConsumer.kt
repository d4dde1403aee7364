package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

class IndividualRecordingsSyncConsumer internal constructor(private val recordings: List<Recording>) : io.reactivex.rxjava3.functions.Consumer<List<Recording>> {

    override fun accept(recordingsList: List<Recording>) {
        // Recordings no longer present in the new list are deleted; the update loop below
        // stores the incoming copy of each recording in the new list.
        for (individualRecord in recordings) {
            if (!recordingsList.contains(individualRecord)) {
                RecordingManager.modifyLocalIndividualRecordings(individualRecord, "delete", false)
            }
        }
        for (individualRecord in recordingsList) {
            RecordingManager.modifyLocalIndividualRecordings(individualRecord, "update", false)
        }
    }
}
