/*
 * On each QuotaChange, posts the change to downloadStatus and rebuilds usageSummary from
 * RecordingManager's current summary. postValue lets this run off the main thread.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter

class RecordingStateConsumer<T>(private val viewModel: RecordingsViewModel) : io.reactivex.rxjava3.functions.Consumer<Any> {

    override fun accept(t: Any) {
        // quota changed
        val quotaChange = t as QuotaChange
        viewModel.downloadStatus.postValue(quotaChange)
        viewModel.usageSummary.postValue(RecordingUsageFormatter(viewModel.recordingManager, RecordingManager.getRecordingUsageSummary()))
    }
}
