package com.symerex.client.connect.core.lifecycle

import rx.internal.operators.CachedObservable
import rx.subjects.PublishSubject

/**
 * Error handler for the startup sequence.
 * Resets the sequence, forwards the error and prepares a fresh completion subject.
 */
internal class StartupErrorHandler(private val sequence: AppStartupSequence) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // The flags are reset before the error is emitted, so anything reacting to the error sees
        // the sequence as stopped and uninitialized.
        sequence.isRunning = false
        sequence.state = AppStartupSequence.SequenceState.UNINITIALIZED
        sequence.cleanUp()
        sequence.completionSubject.onError(throwable)
        // A subject that has already errored can't emit again, so a fresh one is made for the next
        // startup attempt.
        sequence.completionSubject = PublishSubject.create()
        // The completion observable is rebuilt around the new subject; subscribers holding the old
        // one only receive the error.
        sequence.completion = sequence.completionSubject.cache()
    }
}
