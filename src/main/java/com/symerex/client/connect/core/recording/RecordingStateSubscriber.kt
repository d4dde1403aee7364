/*
 * On-subscribe consumer that starts progressive loading of recording pages. Each time it is
 * called, it builds a Flowable whose state starts as a new RecordingStateHolder and whose pages
 * come from RecordingsPageCollector. It subscribes the loader's subscriber to that Flowable on the
 * io scheduler, buffering pages when the subscriber falls behind.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class RecordingStateSubscriber<T> : Consumer<Any> {
    private val state: ProgressiveRecordingController.ProgressiveRecordingLoader

    constructor(state: ProgressiveRecordingController.ProgressiveRecordingLoader) {
        this.state = state
    }

    override fun accept(disposable: Any) {
        // A fresh page counter is made for each call and handed to the collector, so a second call
        // does not continue the first call's count.
        val pageIndex = Ref.IntRef()
        // Generates the recording pages on the io scheduler and feeds them to the loader's subscriber
        @Suppress("UNCHECKED_CAST")
        Flowable.generate(io.reactivex.rxjava3.functions.Supplier<Any> { ProgressiveRecordingController.RecordingStateHolder() },
            RecordingsPageCollector(state.controller, pageIndex) as io.reactivex.rxjava3.functions.BiConsumer<Any, io.reactivex.rxjava3.core.Emitter<List<com.symerex.client.rest.data.Recording>>>)
                .toObservable()
                .toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .subscribe(state.subscriber)
    }
}
