package com.symerex.client.connect.core.recording

import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.models.ModelTaskSupplier
import com.symerex.client.connect.core.ondemand.OnDemandRepository
import com.symerex.client.rest.GuideAPI
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.text.DecimalFormat

/**
 * The recordings of one series: its recorded episodes (from the local recording store) or its
 * scheduled ones (ModelTaskSupplier case 3), and the series content they belong to.
 */
class SeriesRecordingHelper(
    @JvmField val seriesId: String,
    @JvmField val onDemandRepository: OnDemandRepository,
    @JvmField val guideApi: GuideAPI,
    @JvmField val recordingManager: RecordingManager,
    @JvmField val strings: LocalizedStrings
) {
    companion object {
        const val TAG = "SeriesRecordingHelper"
    }

    @JvmField var seriesContent: ContentData? = null
    @JvmField var episodes: List<ContentData> = emptyList()
    /** Set once a load of the episodes has finished. */
    @JvmField var pending = false
    @JvmField var completed = false
    @JvmField var contentLoading = false

    val title: String? get() = seriesContent?.title

    val isRecorded: Boolean get() = RecordingUtils.isSeriesRecordedOnChannel(seriesId, null)

    /** Episode count and recorded hours of the series' available recordings. */
    val recordedSummary: String
        get() {
            // getRecordedDurationMillis gives seconds, as a recording's times are.
            val seconds = RecordingUtils.getAvailableRecordingsForSeries(seriesId).sumOf { RecordingUtils.getRecordedDurationMillis(it) }
            val hours = DecimalFormat("0.#").format(seconds / 3600.0)
            return "${episodes.size} ${strings.getResolvedString(R.string.episode_text)}, " +
                strings.getFormattedString(R.string.meter_unit_hours, hours)
        }

    /** Loads the series content once; later calls complete at once. */
    private fun loadSeries(): Completable {
        if (seriesContent != null) return Completable.complete()
        return onDemandRepository.fetchSeriesById(seriesId).firstElement()
            .doOnSuccess { seriesContent = it.contents[0] }.ignoreElement()
    }

    /** Loads the recorded episodes of the series. */
    fun recordSeries(): Completable = loadSeries().andThen(Completable.fromAction {
        episodes = RecordingUtils.getAvailableRecordingsForSeries(seriesId).filterNotNull().map { ContentDataFactory.fromRecording(it) }
    }).doOnComplete(com.symerex.client.connect.core.profile.DispatchRunnable(this, 2))

    /** Loads the scheduled episodes of the series. */
    @Suppress("UNCHECKED_CAST")
    fun refreshRecordings(): Completable = loadSeries().andThen(
        Observable.defer { ModelTaskSupplier(this, 3).get() as ObservableSource<ContentData> }.toList()
            .doOnSuccess { episodes = it }.ignoreElement()
    ).doOnComplete(DispatchRunnable(this, 7)).doOnComplete(com.symerex.client.connect.core.profile.DispatchRunnable(this, 2))
}
