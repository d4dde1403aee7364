package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

object RecordingCancelMapper : ni.g_2<Recording, li.a_2> {
    /**
     * Cancelling is done by rescheduling the recording with a null argument and the "cancel"
     * action.
     */
    override fun apply(recording: Recording): li.a_2 {
        return RecordingManager.scheduleRecording(recording, null, "cancel")
    }
}
