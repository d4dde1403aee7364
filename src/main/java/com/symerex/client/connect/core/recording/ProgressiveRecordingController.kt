/*
 * Runs a progressive load of recordings as two merged background tasks and tracks their progress
 * in a state string. One task defers a loader supplier and passes its result to
 * SeriesRecordingsStorer. The other waits on the loader's resultSubject. The inner
 * RecordingLoaderSubscriber saves each batch and completes that subject when it is done. pause and
 * resume act on the subscriber only while state is in_progress. Both therefore need
 * startProgressiveLoad to have created the loader first.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.auth.ActionRunnable
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.datasources.DeferredTask
import com.symerex.client.connect.core.datasources.LoggingErrorConsumer
import com.symerex.client.connect.core.recording.api.GuideRecordingApi
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.connect.core.util.rx.BackpressureSubscriber
import com.symerex.client.rest.data.Recording
import app.recording.db.RecordingRepository
import app.deferred.RecordingLoaderSupplier
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Enables caching and fetching of deferred and progressive data
 */
class ProgressiveRecordingController(
    val api: GuideRecordingApi,
    val storage: RecordingRepository
) : RecordingController {

    /**
     * This is replaced on every startProgressiveLoad call, so pause and resume act on the most
     * recent load. They read it only while state is in_progress, and that value is set after this
     * is assigned.
     */
    private lateinit var progressiveRecordingLoader: ProgressiveRecordingLoader
    /**
     * The value becomes in_progress when the merged load is subscribed and error if it fails. Its
     * setter is internal.
     */
    override var state: String = "not_started"
        internal set
    /**
     * This is a PublishSubject, so observers get only the updates emitted after they subscribe.
     */
    val stateSubject: PublishSubject<SeriesRecordingUpdate> = PublishSubject.create()
    /** Set once a progressive fetch of this controller has ended. */
    var loaded = false

    internal class RecordingStateHolder {
        var state: String? = null
    }

    override fun fetchRecording(programId: String): io.reactivex.rxjava3.core.Single<Optional<Recording>> {
        // SingleDefer asks the supplier for a fresh source on each subscription, so no work starts
        // until the Single is subscribed.
        val programSingle = DeferredTask(5, this, programId)
        return io.reactivex.rxjava3.internal.operators.single.SingleDefer(programSingle as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Optional<Recording>>>)
    }

    override fun startProgressiveLoad(): io.reactivex.rxjava3.core.Completable {
        progressiveRecordingLoader = ProgressiveRecordingLoader()
        // The supplier is called once per subscription. On success its result goes to
        // SeriesRecordingsStorer, and errors are logged by LoggingErrorConsumer before they
        // propagate.
        val allRecordings: io.reactivex.rxjava3.core.Single<Any> = io.reactivex.rxjava3.internal.operators.single.SingleDefer(
            RecordingLoaderSupplier(this, 5) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>
        )
        val accumulated: io.reactivex.rxjava3.core.Single<Any> = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<Any>(
            allRecordings, SeriesRecordingsStorer<Any>(this)
        )
        val status: io.reactivex.rxjava3.core.Single<Any> = io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<Any>(
            accumulated, LoggingErrorConsumer.LOG_ERROR
        )
        // The task is subscribed on the io scheduler, off the caller's thread.
        val task = io.reactivex.rxjava3.core.Completable.fromSingle(status)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        // RecordingStateSubscriber runs when the subject is subscribed, and ActionRunnable runs
        // when it is disposed. The resulting task completes only when resultSubject completes.
        val fetch = io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle<Boolean>(
            progressiveRecordingLoader.resultSubject,
            RecordingStateSubscriber<Any>(progressiveRecordingLoader),
            Functions.EMPTY_ACTION
        )
        val fetchSafe = io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle(
            fetch,
            Functions.emptyConsumer(),
            ActionRunnable(progressiveRecordingLoader, 4)
        )
        val fetchTask = io.reactivex.rxjava3.internal.operators.completable.CompletableFromObservable(fetchSafe)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        // Completable.merge fails as soon as either task fails. doOnError records error before
        // CompletableOnErrorComplete with alwaysTrue swallows the failure, so the returned
        // Completable never signals an error to its caller.
        return io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(
            io.reactivex.rxjava3.core.Completable.merge(listOf(task, fetchTask))
                .doOnSubscribe { this.state = "in_progress" }
                .doOnComplete(DispatchRunnable(this, 6))
                .doOnError { this.state = "error" }, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()
        )
    }

    inner class ProgressiveRecordingLoader {
        /**
         * RecordingLoaderSubscriber completes or fails this subject, and fetchTask ends with it.
         */
        val resultSubject = PublishSubject.create<Boolean>()
        val subscriber = RecordingLoaderSubscriber()
        val controller: ProgressiveRecordingController get() = this@ProgressiveRecordingController

        inner class RecordingLoaderSubscriber : BackpressureSubscriber<List<Recording>>() {
            override fun onItem(item: List<Recording>) {
                // Recordings whose status is error are dropped before saving. A batch left empty
                // after filtering is still passed to saveRecordings.
                item?.let { recordings ->
                    storage.saveRecordings(
                        recordings.filter { it.recording_status != "error" }
                    )
                }
            }

            override fun onComplete() {
                // Pruning runs before resultSubject completes, so fetchTask finishes only after
                // this call returns.
                storage.removeRecordingsNotUpdatedSince(requestTime)
                resultSubject.onComplete()
            }

            override fun onError(throwable: Throwable) {
                // Forwarding the error fails fetchTask and with it the merged load, which sets
                // state to error.
                throwable?.let { resultSubject.onError(it) }
            }
        }
    }

    override fun pause() {
        if (state == "in_progress") {
            // This only sets the subscriber's flag. resume checks the flag to decide whether to
            // request more.
            progressiveRecordingLoader.subscriber.completed = true
        }
    }

    override fun resume() {
        if (state == "in_progress") {
            val subscriber = progressiveRecordingLoader.subscriber
            // Resume data filling
            if (subscriber.completed) {
                // The flag is cleared and then one more item is requested. Without an earlier
                // pause, nothing is requested.
                subscriber.completed = false
                subscriber.requestNext(1)
            }
        }
    }

    override fun observeState(): io.reactivex.rxjava3.core.Observable<SeriesRecordingUpdate> {
        return stateSubject
    }
}
