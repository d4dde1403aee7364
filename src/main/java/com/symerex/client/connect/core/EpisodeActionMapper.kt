package com.symerex.client.connect.core

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingActionHandler2
import com.symerex.client.connect.core.recording.RecordingManager
import io.reactivex.rxjava3.core.CompletableSource

/**
 * Per-episode step of deleting all recordings of a series ([kind] 7): deletes the episode's
 * recording; a failure is noted on [toggle] and the other deletions go on. Other kinds have no
 * known caller.
 */
class EpisodeActionMapper(private val toggle: RecordingActionHandler2.Toggle, private val kind: Int) :
    io.reactivex.rxjava3.functions.Function<Any, CompletableSource> {
    override fun apply(episode: Any): CompletableSource = when (kind) {
        7 -> RecordingManager.deleteRecording(episode as ContentData).onErrorComplete {
            toggle.enabled = true
            true
        }
        else -> throw UnsupportedOperationException("EpisodeActionMapper kind $kind")
    }
}
