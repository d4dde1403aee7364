/*
 * Updates local state for one recording after a create or cancel request, using the program it
 * belongs to. For a recording that is not purchasable, it may switch to the stored copy with the
 * same id and sets status and start time from the action and the program's air time. It also fills
 * blank fields from the program. Every present recording, purchasable or not, is then written to
 * the local recording list and published as a content update built with its program, and delete
 * listeners are notified.
 */
package com.symerex.client.connect.core.recording

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Consumer

class RecordingFromProgramFiller : Consumer<Any> {
    private val action: String
    private val program: ProgramData

    constructor(program: ProgramData, action: String) {
        this.program = program
        this.action = action
    }

    override fun accept(oRecording: Any) {
        // Only Optional.Some carries a recording; any other value leaves local state untouched.
        if (oRecording is Optional.Some<*>) {
            var updatedRecording = oRecording.value as Recording
            val action = action
            val program = program
            // Purchasable recordings skip the status and field filling and go straight to the
            // local update below.
            if (!RecordingUtils.isPurchasableRecording(updatedRecording)) {
                val programRecording = RecordingManager
                        .getRecording(updatedRecording.id)
                // The stored recording with the same id is preferred when it is purchasable; the
                // status and field writes below then go to the object getRecording returned.
                if (programRecording != null && RecordingUtils.isPurchasableRecording(programRecording)) {
                    updatedRecording = programRecording
                }
                // For create, a program on air now gives "ongoing" with the current time as start;
                // otherwise "scheduled" starting at the program's start time.
                if ("create" == action) {
                    updatedRecording.recording_status =
                            if (RecordingUtils.isProgramOnAir(program))
                                "ongoing"
                            else "scheduled"
                    updatedRecording.recording_start_time =
                            if (RecordingUtils.isProgramOnAir(program)) TimeUtils.now() else program.start_time
                } else if ("cancel" == action) {
                    // For cancel, a future program clears the status to an empty string; a program
                    // that is not in the future becomes "completed".
                    updatedRecording.recording_status =
                            if (ContentDataFactory.fromProgram(program).isFuture)
                                ""
                            else "completed"
                } else {
                    // An unmatched action is only logged: fields are still filled and the local
                    // update below still runs with that action.
                    EventHub.getInstance().error(
                            RecordingUtils.TAG,
                            "fillIndividualRecordingFromProgram $action not matched")
                }
                // Fill the missing recording fields from the program
                if (StringUtils.isEmpty(updatedRecording.program_id)) {
                    updatedRecording.program_id = program.id
                }
                if (StringUtils.isEmpty(updatedRecording.series_id)) {
                    updatedRecording.series_id = program.series_id
                }
                if (StringUtils.isEmpty(updatedRecording.channel_id)) {
                    updatedRecording.channel_id = program.channel_id
                }
                if (StringUtils.isEmptyCollection(updatedRecording.category)) {
                    updatedRecording.category = program.category
                }
                if (StringUtils.isEmpty(updatedRecording.series_name)) {
                    updatedRecording.series_name = program.series_name
                }
                if (StringUtils.isEmpty(updatedRecording.name)) {
                    updatedRecording.name = program.name
                }
                // A blank post-roll duration defaults to the string "0" rather than to any value
                // from the program.
                if (StringUtils.isEmpty(updatedRecording.post_roll_duration)) {
                    updatedRecording.post_roll_duration = "0"
                }
                // The profile id comes from the active profile, and the app dependencies must be a
                // ConnectComponentImpl or this cast throws.
                if (StringUtils.isEmpty(updatedRecording.profile_id)) {
                    updatedRecording.profile_id = ((AppManager
                            .appDependencies as ConnectComponentImpl)
                            .getProfileManager().activeProfileId)
                }
                if (StringUtils.isEmpty(updatedRecording.shared_ref_id)) {
                    updatedRecording.shared_ref_id = program.shared_ref_id
                }
                // Times use 0 as the unset marker, whereas the string fields are tested for
                // emptiness.
                if (updatedRecording.start_time == 0L) {
                    updatedRecording.start_time = program.start_time
                }
                if (updatedRecording.end_time == 0L) {
                    updatedRecording.end_time = program.end_time
                }
                if (StringUtils.isEmpty(updatedRecording.child_protection_rating)) {
                    updatedRecording.child_protection_rating = program.child_protection_rating
                }
                if (StringUtils.isEmpty(updatedRecording.media_aspect_ratio)) {
                    updatedRecording.media_aspect_ratio = program.media_aspect_ratio
                }
            }
            // Whether the program lies in the future is worked out here for both paths. The local
            // update receives the negation, so a program that has started or ended passes true.
            val isFutureRecording = ContentDataFactory.fromProgram(program).isFuture
            RecordingManager.modifyLocalIndividualRecordings(updatedRecording,
                    action, !isFutureRecording)
            RecordingManager.contentUpdates.onNext(
                    ContentDataFactory.fromRecordingWithProgram(updatedRecording,
                            program,
                            false))
            // Delete listeners are notified for create as well as cancel, and the action string is
            // passed along with the recording.
            RecordingManager.notifyDeleteListeners(action, updatedRecording)
        }
    }
}
