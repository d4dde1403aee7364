package com.symerex.client.connect.core.recording

/**
 * Empties the per-type recordings map whenever the event it observes is delivered.
 */
internal class ManageRecordingsClearConsumer(private val model: ManageRecordingsModel) :
    ni.f_2<mi.b_2> {

    override fun accept(t: mi.b_2) {
        model.recordingsByType.clear()
    }
}
