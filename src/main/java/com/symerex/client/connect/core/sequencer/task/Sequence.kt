/*
 * Wraps a list of tasks as one task that runs them one after another or all at once, converting
 * each through a TaskConverter into an rx1 or RxJava 3 Completable. The sequential form
 * concatenates, so each task starts only after the previous one completes, and the first error
 * stops the rest. The parallel form subscribes each task on the io scheduler and merges them.
 * Either wrapper can also run itself through execute, which reports through taskComplete or
 * taskError.
 */
package com.symerex.client.connect.core.sequencer.task

import rx.Completable
import rx.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable as Completable3

class Sequence {

    class SequentialTaskSequence<T : BaseSequencerTask>(
        private val tasks: List<T>,
        private val transformer: TaskConverter<T>
    ) : BaseSequencerTask(), TaskSequence {

        override fun toRxJava3Completable(): Completable3 {
            return Completable3.concat(tasks.map { transformer.toRxJava3Completable(it) })
        }

        override fun toCompletable(): Completable {
            val list: List<Completable> = tasks.map { transformer.toCompletable(it) }
            // An empty task list gives a Completable that completes at once.
            return Completable.concat(list)
        }

        override fun execute() {
            // Subscribing starts the chain; the subscription is not kept, so execute returns no
            // handle to cancel the running tasks.
            toCompletable()
                .subscribe(
                    { taskComplete() },
                    { taskError(it) }
                )
        }
    }

    class ParallelTaskSequence<T : BaseSequencerTask>(
        private val tasks: List<T>,
        private val transformer: TaskConverter<T>
    ) : BaseSequencerTask(), TaskSequence {

        override fun toRxJava3Completable(): Completable3 {
            val list =
                tasks.map { transformer.toRxJava3Completable(it).subscribeOn((io.reactivex.rxjava3.schedulers.Schedulers.io())) }
            // Merge ends with the first error and unsubscribes the tasks still running.
            return Completable3.merge(list)
        }

        override fun toCompletable(): Completable {
            val list: List<Completable> = tasks.map { transformer.toCompletable(it).subscribeOn(Schedulers.io()) }
            return Completable.merge(list)
        }

        override fun execute() {
            toCompletable()
                .subscribe(
                    { taskComplete() },
                    { taskError(it) }
                )
        }
    }
}
