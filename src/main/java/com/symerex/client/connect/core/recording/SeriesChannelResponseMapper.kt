package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecordingResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

/**
 * Applies a series create response (local saves, events, episode sync); the handler throws when
 * channels failed, which fails the completable.
 */
class SeriesChannelResponseMapper : Function<SeriesRecordingResponse, Completable> {
    override fun apply(response: SeriesRecordingResponse): Completable {
        val seriesName = RecordingManager.recordingStorage.getSeriesRecordingsBySeriesId(response.series_id).firstOrNull()?.name ?: ""
        RecordingManager.handleSeriesResponse(response, "create", seriesName)
        return Completable.complete()
    }

    companion object {
        @JvmField
        val INSTANCE = SeriesChannelResponseMapper()
    }
}
