package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.CancelSeriesRecordingResponse
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.platform.core.dto.ErrorWrapper
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty

/**
 * Function that operates on a response from the cancel recording REST api, and inspects that
 * response to see which, if any, of the series recordings the cancel request 'contained' was a
 * success vs failure.  If any were failures, an error is returned, with the success and failures
 * in a list, otherwise the active recordings of the cancelled channels are cancelled as well.
 */
object CancelSeriesResponseMapper : io.reactivex.rxjava3.functions.Function<CancelSeriesRecordingResponse, io.reactivex.rxjava3.core.Completable> {
    /**
     * Returns an error completable when any channel failed, otherwise cancels the active
     * recordings of the cancelled channels; an empty response yields an error because no series id
     * can be read.
     */
    override fun apply(apiResponse: CancelSeriesRecordingResponse): io.reactivex.rxjava3.core.Completable {
        // The series id is taken from the first entry only; all entries are treated as belonging
        // to that series.
        val seriesId = apiResponse.cancel_series_channel_info.firstOrNull()?.series_id
        return if (seriesId == null) {
            io.reactivex.rxjava3.core.Completable.error(IllegalStateException("No Series Id found for cancellation request."))
        } else {
            // Iterate over the response and separate out the Success vs Failures!  We'll need them for
            // later.
            var successfulSeriesData: SeriesRecording? = null
            val successfulRecordingIds = mutableListOf<String>()
            val failedRecordingIds = mutableListOf<String>()
            val failures = mutableListOf<ErrorWrapper>()
            apiResponse.cancel_series_channel_info.forEach { info ->
                if (info.error != null) {
                    failedRecordingIds.add(info.channel_id)
                    failures.add(info.error)
                } else {
                    successfulRecordingIds.add(info.channel_id)
                }
            }

            // Look up the series recording of each successfully cancelled channel and notify our
            // listeners about it.
            val cancelledSeriesRecordingIds = mutableListOf<String>()
            var lastMatchedSeriesData: SeriesRecording? = null
            for (channelId in successfulRecordingIds) {
                // Reset per channel so a channel with no matching stored series recording is not
                // credited with the previous channel's match.
                successfulSeriesData = null
                if (!StringUtils.isEmpty(seriesId)) {
                    val candidateRecordingIds = RecordingManager.recordingStorage.getSeriesRecordingIdsBySeriesId(seriesId)
                    if (!StringUtils.isEmpty(candidateRecordingIds) && channelId != null && candidateRecordingIds != null) {
                        for (candidateRecordingId in candidateRecordingIds) {
                            val candidateSeriesData = RecordingManager.recordingStorage.getSeriesRecordingById(candidateRecordingId)
                            if (candidateSeriesData != null && candidateSeriesData.channel_id == channelId) {
                                successfulSeriesData = candidateSeriesData
                                break
                            }
                        }
                    }
                }
                successfulSeriesData?.also {
                    RecordingManager.modifyLocalSeriesRecordings(it, "cancel")
                    RecordingManager.contentUpdates.onNext(ContentDataFactory.fromSeriesRecording(it))
                    cancelledSeriesRecordingIds.add(it.id)
                    lastMatchedSeriesData = it
                }
            }

            // The last matched series recording is used here, so the sync, event update and action
            // log run whenever any channel matched.
            lastMatchedSeriesData?.also{
                if (successfulRecordingIds.isNotEmpty()) {
                    RecordingManager.syncEpisodesForSeries(it, "cancel")
                    EventHub.getInstance().currentContent.update(it, StringUtils.toCsv(cancelledSeriesRecordingIds), StringUtils.toCsv(successfulRecordingIds))
                    RecordingManager.logRecordingAction("cancel")
                }
            }

            when {
                // First possibility, has at least one failure
                failures.isNotEmpty() -> {
                    // The boolean flags a partial success, so callers can tell "some cancelled"
                    // from "all failed".
                    val ex = RecordingException(2, failures, successfulRecordingIds.isNotEmpty()).apply {
                        successfulChannelIds = successfulRecordingIds
                        failedChannelIds = failedRecordingIds
                        seriesName = lastMatchedSeriesData?.name
                    }

                    io.reactivex.rxjava3.core.Completable.error(ex)
                }

                // Every channel was cancelled, so cancel their active recordings as well
                successfulRecordingIds.isNotEmpty() -> {
                    // Any failure takes the branch above, so active recordings are cancelled only
                    // when every channel succeeded.
                    io.reactivex.rxjava3.core.Observable.fromIterable(RecordingManager.recordingStorage.getActiveRecordingsForSeries(seriesId, ArrayList(successfulRecordingIds)))
                        .flatMapCompletable(RecordingCancelMapper)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                }
                else -> {
                    // Nothing to do.
                    CompletableEmpty.INSTANCE
                }
            }
        }
    }
}
