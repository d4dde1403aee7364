/*
 * Declares a progressive recording loader: fetch one program's recording, start, pause or resume
 * the load, and observe updates. state is nullable here, and the implementation narrows it.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording

/**
 * RecordingController is a type provider interface for ProgressiveRecordingController implementation
 */
interface RecordingController {

    fun fetchRecording(programId: String): io.reactivex.rxjava3.core.Single<Optional<Recording>>

    fun startProgressiveLoad(): io.reactivex.rxjava3.core.Completable

    fun pause()

    fun resume()

    fun observeState(): io.reactivex.rxjava3.core.Observable<SeriesRecordingUpdate>

    val state: String?
}
