/*
 * Holds the record-eligibility state and the series-options state for one content item. For
 * PROGRAM items, the constructor sets programRecordable from recording lookups in RecordingUtils.
 * loadOptions fetches the series options through the repository, caches them in optionsModel and
 * sets optionsLoaded. The lateinit optionsModel throws if it is read before loadOptions has
 * succeeded or failed.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.SwitchCallable
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.core.Completable

class SeriesRecordingState(
    @JvmField val contentData: ContentData,
    @JvmField val optionsRepository: SeriesOptionsRepository
) {
    var optionsLoaded: Boolean = false
    lateinit var optionsModel: SeriesRecordingOptions
    val seriesId: String = contentData.groupKey
    val seriesName: String = contentData.seriesName
    var programRecordable = false

    init {
        // Program-specific initialization
        if (contentData.dataType != ContentData.Type.SERIES) {
            val programData = contentData.programData
            // These lookups run for any type other than SERIES, but their results are used only
            // for PROGRAM.
            val hasRecording = RecordingUtils.hasRecordingForProgram(programData)
            val isSeriesRecordedOnChannel = RecordingUtils.isSeriesRecordedOnChannel(seriesId, contentData.channelId)
            val currentlyAiredAndCompleted = contentData.isAiringNow && RecordingUtils.isContentCompleted(contentData)

            if (contentData.dataType == ContentData.Type.PROGRAM) {
                // Recordable only when no recording exists yet, or when the program is airing now
                // and already completed.
                if (!hasRecording && !isSeriesRecordedOnChannel || currentlyAiredAndCompleted) {
                    programRecordable = true
                }
            }
        }
    }

    fun loadOptions(): Completable {
        if (optionsLoaded) {
            // Once loading has succeeded, each later call completes at once without querying the
            // repository.
            return CompletableEmpty.INSTANCE
        }
        val callable = SwitchCallable(4, optionsRepository, seriesId)
        // SingleDefer calls the supplier only on subscription, so each subscription queries the
        // repository again until loading succeeds.
        val source = io.reactivex.rxjava3.internal.operators.single.SingleDefer<Any>(callable as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
        val loaded = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<Any>(source, Consumer<Any> {
            optionsModel = it as SeriesRecordingOptions
            optionsLoaded = true
        })
        return Completable.fromSingle(
            io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<Any>(loaded, Consumer<Throwable> {
                // On failure, optionsModel gets an empty model for this series, but optionsLoaded
                // stays false, so the next call tries again. The error is still passed on through
                // the returned Completable.
                optionsModel = SeriesRecordingOptions(seriesId, emptyList(), null)
            })
        )
    }
}
