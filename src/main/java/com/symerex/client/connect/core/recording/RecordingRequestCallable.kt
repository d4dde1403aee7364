/*
 * Builds the request body for a single-recording call with the given action and returns the result
 * of the API's manageSingleRecording. Device id, program id, recording id and post-roll duration
 * are copied only when non-empty, so empty values leave the request's defaults in place.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingInput
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Supplier

class RecordingRequestCallable : Supplier<Any> {
    private val recording: Recording
    private val postRollDuration: String?
    private val action: String

    constructor(recording: Recording, postRollDuration: String?, action: String) {
        this.recording = recording
        this.postRollDuration = postRollDuration
        this.action = action
    }

    /**
     * Values are read when get runs, not at construction, so the device id and source types are
     * those current at that moment.
     */
    override fun get(): Any {
        val recording = recording
        val request = RecordingInput()
        if (StringUtils.isNotEmpty(DeviceUtils.getDeviceId(AppManager.appContext))) {
            request.client_device_id = DeviceUtils.getDeviceId(AppManager.appContext)
        }
        if (StringUtils.isNotEmpty(recording.program_id)) {
            request.program_id = recording.program_id
        }
        if (StringUtils.isNotEmpty(recording.id)) {
            request.recording_id = recording.id
        }
        val postRollDuration = postRollDuration
        // A null or empty post-roll duration is left off the request rather than sent as empty.
        if (StringUtils.isNotEmpty(postRollDuration)) {
            request.post_roll_duration = postRollDuration
        }
        // Copy of the current source types
        request.recording_devices = RecordingManager.sourceTypes.map { it }
        return RecordingManager.api.manageSingleRecording(action, request)
    }
}
