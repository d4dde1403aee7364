/*
 * Applies the result of a single recording fetch to local storage. A present recording is stored
 * as an update. An empty result deletes the recording that RecordingUtils finds for recordingId.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording

class OptionalRecordingConsumer(private val recordingId: String) : io.reactivex.rxjava3.functions.Consumer<Optional<Recording>> {
    override fun accept(optional: Optional<Recording>) {
        if (optional is Optional.Some<Recording>) {
            RecordingManager.modifyLocalIndividualRecordings(optional.value, "update", false)
        } else {
            val recording = RecordingUtils.getRecordingForProgram(recordingId)
            RecordingManager.modifyLocalIndividualRecordings(recording, "delete", false)
        }
    }
}
