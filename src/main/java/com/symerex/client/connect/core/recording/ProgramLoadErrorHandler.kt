package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty

/**
 * Lets the stream complete normally instead of propagating the error.
 */
object ProgramLoadErrorHandler : io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.Observable<*>> {
    override fun apply(throwable: Throwable): io.reactivex.rxjava3.core.Observable<*> {
        // Log the failure and return an empty observable so the stream still completes.
        EventHub.getInstance().debug(SeriesRecordingHelper.TAG, "Failed to load individually scheduled programs: $throwable")

        return ObservableEmpty.INSTANCE
    }
}
