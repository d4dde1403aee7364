/*
 * A group of tasks that can be viewed as one rx1 or RxJava 3 Completable.
 */
package com.symerex.client.connect.core.sequencer.task

import rx.Completable
import io.reactivex.rxjava3.core.Completable as Completable3

interface TaskSequence {
    fun toRxJava3Completable(): Completable3
    fun toCompletable(): Completable
}
