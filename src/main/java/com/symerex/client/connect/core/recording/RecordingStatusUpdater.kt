/*
 * Applies the result of a single-recording request to local state. A present Optional's recording
 * is used when it is purchasable, otherwise the fallback recording given at construction is used.
 * Its status is set from the action and from whether it is upcoming; then the local recording
 * list, content updates and delete listeners are told about it.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Consumer

class RecordingStatusUpdater : Consumer<Any> {
    private val action: String
    private val fallbackRecording: Recording

    constructor(fallbackRecording: Recording, action: String) {
        this.fallbackRecording = fallbackRecording
        this.action = action
    }

    override fun accept(updatedRecordingOpt: Any) {
        if (updatedRecordingOpt is Optional.Some<*>) {
            val updatedRecording = updatedRecordingOpt.value as Recording
            val safeUpdate: Recording
            // The status is written to whichever recording is chosen here, so a non-purchasable
            // result changes the fallback object instead of the returned one.
            if (RecordingUtils.isPurchasableRecording(updatedRecording)) {
                safeUpdate = updatedRecording
            } else {
                safeUpdate = fallbackRecording
            }
            val isUpcomingRecording = RecordingUtils.isUpcomingRecording(safeUpdate)
            // Example: cancelling an upcoming recording clears its status to an empty string, and
            // cancelling a started one gives "completed". Create gives "scheduled" or "ongoing",
            // and any other action keeps the existing status.
            if ("cancel" == action) {
                safeUpdate.recording_status =
                        if (isUpcomingRecording) "" else "completed"
            } else if ("create" == action) {
                safeUpdate.recording_status =
                        if (isUpcomingRecording) "scheduled" else "ongoing"
            }
            RecordingManager.modifyLocalIndividualRecordings(safeUpdate, action, !isUpcomingRecording)
            RecordingManager.contentUpdates.onNext(ContentDataFactory.fromRecording(safeUpdate))
            RecordingManager.notifyDeleteListeners(action, safeUpdate)
        }
    }
}
