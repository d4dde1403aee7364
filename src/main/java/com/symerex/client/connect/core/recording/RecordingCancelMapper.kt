/*
 * Rx mapper that turns each recording into the Completable from scheduling it with the "cancel"
 * action and a null second argument.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

object RecordingCancelMapper : io.reactivex.rxjava3.functions.Function<Recording, io.reactivex.rxjava3.core.Completable> {
    override fun apply(recording: Recording): io.reactivex.rxjava3.core.Completable {
        return RecordingManager.scheduleRecording(recording, null, "cancel")
    }
}
