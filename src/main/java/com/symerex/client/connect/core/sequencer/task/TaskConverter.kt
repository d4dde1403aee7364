/*
 * Turns one task into a deferred rx1 or RxJava 3 Completable; the RxJava 3 form accepts any
 * BaseSequencerTask.
 */
package com.symerex.client.connect.core.sequencer.task

import rx.Completable

interface TaskConverter<T : BaseSequencerTask> {
    fun toCompletable(task: T): Completable
    fun toRxJava3Completable(task: BaseSequencerTask): io.reactivex.rxjava3.core.Completable
}
