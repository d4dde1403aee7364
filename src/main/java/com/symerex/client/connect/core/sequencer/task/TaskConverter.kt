package com.symerex.client.connect.core.sequencer.task

import rx.Completable

/**
 * Turns a single task into a completable for rx1 or RxJava 3.
 */
interface TaskConverter<T : SequencerTask2> {
    fun toCompletable(task: T): Completable
    fun toRxJava3Completable(task: SequencerTask2): hu.akarnokd.rxjava3.interop.a_2
}
