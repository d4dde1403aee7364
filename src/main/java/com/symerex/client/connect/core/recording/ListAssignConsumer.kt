/*
 * Stores an emitted List as the helper's episodes. A value that is not a List throws
 * ClassCastException.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Consumer

class ListAssignConsumer<T : Any>(@JvmField val target: SeriesRecordingHelper) : Consumer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: T) {
        target.episodes = t as List<Nothing>
    }
}
