/*
 * Replaces the locally stored series recordings and recordings for one recording key with those in
 * a RecordingMaster. Each group is deleted first and then saved from the master, so the store ends
 * up matching it. A null or empty list in the master leaves that group with nothing saved after
 * the deletion.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.RecordingMaster

internal class RecordingMasterSyncConsumer(private val recordingKey: String) :
    io.reactivex.rxjava3.functions.Consumer<RecordingMaster> {

    override fun accept(recordingMaster: RecordingMaster) {
        for (series in RecordingUtils.getSeriesRecordings(recordingKey)) {
            RecordingManager.recordingStorage.deleteSeriesRecording(series)
        }
        val seriesList = recordingMaster.seriesRecordings
        // Both the wrapper and its inner list may be null, and either case skips saving.
        if (seriesList != null && !seriesList.series_recording.isNullOrEmpty()) {
            for (series in seriesList.series_recording) {
                RecordingManager.recordingStorage.saveSeriesRecording(series)
            }
        }
        for (recording in RecordingUtils.getRecordingsForSeries(recordingKey)) {
            RecordingManager.recordingStorage.deleteRecording(recording)
        }
        val recordings = recordingMaster.recordings
        if (recordings != null && !recordings.recording.isNullOrEmpty()) {
            for (recording in recordings.recording) {
                RecordingManager.recordingStorage.saveRecording(recording)
            }
        }
    }

}
