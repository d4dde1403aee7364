/*
 * Collects task lists, wraps each one as a sequential sequence, and chains them all, so each
 * sequence starts only after the previous one completes.
 */
package com.symerex.client.connect.core.sequencer.task

import rx.Completable

open class SequenceBuilder<T : BaseSequencerTask>(private val transformer: TaskConverter<T>) {

    private val sequences: MutableList<TaskSequence> = ArrayList()

    fun toCompletable(): Completable {
        return Completable.concat(ArrayList(sequences).map { it.toCompletable() })
    }

    fun addSequence(tasks: List<T>) {
        sequences.add(Sequence.SequentialTaskSequence<T>(tasks, transformer))
    }
}
