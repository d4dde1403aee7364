package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Consumer as ConsumerBase

class ListAssignConsumer<T : Any>(@JvmField val target: SeriesRecordingHelper) : ConsumerBase<T> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: T) {
        // Unchecked cast; a non-list value throws ClassCastException here.
        target.episodes = t as List<Nothing>
    }
}
