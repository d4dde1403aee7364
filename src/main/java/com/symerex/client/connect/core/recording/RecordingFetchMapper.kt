package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

object RecordingFetchMapper : io.reactivex.rxjava3.functions.Function<String, io.reactivex.rxjava3.core.Single<ContentData>> {
    override fun apply(s: String): io.reactivex.rxjava3.core.Single<ContentData> {
        // A null id throws here, failing the stream.
        return RecordingManager.fetchProgramRecording(s).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
    }
}
