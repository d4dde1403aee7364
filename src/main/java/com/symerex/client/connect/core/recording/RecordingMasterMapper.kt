/*
 * Maps an emitted RecordingMaster to the series' available recordings. A null seriesId is looked
 * up as an empty id.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.RecordingMaster

class RecordingMasterMapper<T, R>(private val seriesId: String?) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(t: Any): Any {
        val recordingMaster = t as RecordingMaster
        return RecordingUtils.getAvailableRecordingsForSeries(seriesId ?: "")
    }
}
