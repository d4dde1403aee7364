/*
 * Loads the server's recording master through a deferred Single and writes its recordings and
 * series recordings into storage, tracking progress in a string state. The pipeline sets syncState
 * to in_progress on subscribe, to completed after storing and to error on failure. Nothing runs
 * until the returned Completable is subscribed. Each time series recordings are replaced, an
 * update pairing the stored and the incoming series recordings is pushed to observeState.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.models.RecordingSupplier
import com.symerex.client.connect.core.recording.api.GuideRecordingApi
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingMaster
import io.reactivex.rxjava3.subjects.PublishSubject
import app.recording.db.RecordingRepository
import app.deferred.SwitchingSupplier

/**
 * Loads recordings and series recordings from the server into [storage]
 * and tracks the state of that load.
 */
class RecordingSyncRepository(val api: GuideRecordingApi?, val storage: RecordingRepository) :
    RecordingController {
    /**
     * Starts as not_started. Only startProgressiveLoad changes it, and state exposes it.
     */
    var syncState : String = "not_started"

    /**
     * A PublishSubject, so observers receive only the updates emitted after they subscribe.
     */
    private val recordingUpdates: PublishSubject<SeriesRecordingUpdate> =
        PublishSubject.create<SeriesRecordingUpdate>()

    override fun startProgressiveLoad(): io.reactivex.rxjava3.core.Completable {
        // Deferred, so the source is obtained on each subscription rather than when this method is
        // called.
        val masterSingle = io.reactivex.rxjava3.internal.operators.single.SingleDefer<RecordingMaster>(
            SwitchingSupplier(this, 1) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<RecordingMaster>>)
        val storedSingle = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<RecordingMaster>(masterSingle)
            { recordingMaster: RecordingMaster ->
                val recordings = recordingMaster.recordings
                val seriesRecordings = recordingMaster.seriesRecordings
                // Recordings are replaced only when both the wrapper and its list are present. A
                // missing list leaves the stored recordings untouched.
                if (recordings != null && recordings.recording != null) {
                    this@RecordingSyncRepository.storage.replaceAllRecordings(recordings.recording)
                }
                if (seriesRecordings != null) {
                    seriesRecordings.series_recording?.let {
                        // getAllSeriesRecordings is read before replaceSeriesRecordings, so the
                        // update holds what storage had before the incoming series recordings are
                        // written.
                        val update = SeriesRecordingUpdate(
                            this@RecordingSyncRepository.storage.getAllSeriesRecordings(), it
                        )
                        this@RecordingSyncRepository.storage.replaceSeriesRecordings(
                            it
                        )
                        this@RecordingSyncRepository.recordingUpdates.onNext(update)
                    }
                }
                this@RecordingSyncRepository.syncState = "completed"
            }
        val subscribedSingle = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe<RecordingMaster>(storedSingle)
            { this@RecordingSyncRepository.syncState = "in_progress" }
        // Wraps the subscribe hook, so any failure sets error. The Completable then drops the
        // master value and signals only completion or the error.
        val guardedSingle = io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<RecordingMaster>(subscribedSingle)
            { this@RecordingSyncRepository.syncState = "error" }
        return io.reactivex.rxjava3.core.Completable.fromSingle(guardedSingle)
    }

    override fun pause() {}

    override fun resume() {}

    override fun fetchRecording(programId: String): io.reactivex.rxjava3.core.Single<Optional<Recording>> {
        // Deferred, so the lookup for programId runs anew on each subscription.
        val supplier = RecordingSupplier(2, this, programId)
        return io.reactivex.rxjava3.internal.operators.single.SingleDefer<Optional<Recording>>(supplier as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Optional<Recording>>>)
    }

    override fun observeState(): io.reactivex.rxjava3.core.Observable<SeriesRecordingUpdate> {
        return recordingUpdates
    }

    override val state: String
        get() = syncState
}
