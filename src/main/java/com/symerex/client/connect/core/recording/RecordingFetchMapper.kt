/*
 * Maps a program id to RecordingManager's fetch Single for that program's recording. It is
 * subscribed on the io scheduler so each fetch runs off the caller's thread.
 */
package com.symerex.client.connect.core.recording

object RecordingFetchMapper : io.reactivex.rxjava3.functions.Function<String, io.reactivex.rxjava3.core.Single<com.symerex.client.connect.core.util.Optional<com.symerex.client.rest.data.Recording>>> {
    override fun apply(s: String): io.reactivex.rxjava3.core.Single<com.symerex.client.connect.core.util.Optional<com.symerex.client.rest.data.Recording>> {
        return RecordingManager.fetchProgramRecording(s).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
    }
}
