package com.symerex.client.connect.core.sequencer.task

import rx.Completable
import rx3.CompletableSource

/**
 * A group of tasks that can be run as a single rx1 or RxJava 3 completable.
 */
interface TaskSequence {
    fun toRxJava3Completable(): CompletableSource
    fun toCompletable(): Completable
}
