package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Marks the view model for a refresh once a recording action has changed data.
 */
class RecordingChangeListener<T>(private val viewModel: RecordingsViewModel) : io.reactivex.rxjava3.functions.Consumer<Any> {

    override fun accept(t: Any) {
        // The value is only cast, which makes any other type fail with ClassCastException. The
        // refresh itself is deferred to onScreenEntered.
        @Suppress("UNUSED_VARIABLE") val data = t as ContentData
        viewModel.log("Recording Action Performed, data changed.")
        viewModel.needsRefresh = true
    }
}
