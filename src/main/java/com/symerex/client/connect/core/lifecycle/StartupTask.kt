/*
 * Runs one of several startup, tile, playback and profile jobs chosen by an integer task type, as
 * an Rx Action0. Each branch casts the payload to its own type, so a mismatched pair throws.
 */
package com.symerex.client.connect.core.lifecycle

import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.modules.models.TilesAggregatorModuleModel
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.tv.ProfileListener
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import rx.functions.Action0
import rx.internal.operators.CachedObservable
import rx.subjects.PublishSubject

/**
 * Multi-purpose task. [call] dispatches on [taskType] to the handler for [payload].
 */
class StartupTask(val payload: Any?, val taskType: Int) : Action0 {
    override fun call() {
        when (taskType) {
            0 -> {
                // Startup finished: complete the subject and prepare a fresh one
                val sequence = payload as AppStartupSequence
                sequence.isRunning = false

                AppStartupSequence.profiler.stopTimer("startup")
                sequence.state = AppStartupSequence.SequenceState.INITIALIZED
                // Current subscribers are completed before the subject is replaced; the new cached
                // completion then serves the next startup run and replays its result to late
                // subscribers.
                sequence.completionSubject.onCompleted()
                sequence.completionSubject = PublishSubject.create()
                sequence.completion = sequence.completionSubject.cache()
            }
            1 -> { // clear tiles before fetching
                val aggregatorModel = payload as TilesAggregatorModuleModel
                aggregatorModel.logMessage("Fetching Tiles")
                // Existing sections are dropped so the fetch starts from an empty map.
                aggregatorModel.sectionsByKey.clear()
            }
            2 -> { // reload playback
                val fragment = payload as BackgroundPlaybackFragment
                // Host and callbacks must both be non-null or !! throws; a new helper is built on
                // each reload.
                val controller = fragment.mHost!!
                val playback = fragment.mCallbacks!!
                val helper = PlaybackHelper(playback, controller)
                helper.reloadContent(false)
            }
            3 -> { val handle = payload as MediaSessionFactory.SessionHandle; handle.close() }
            else -> { // notify the listener and refresh profiles
                val fragment = payload as ProfileDetailsFullViewFragment
                (fragment.listener as ProfileListener).onProfileChanged()
                val context = ProfileAvatarManager.getInstance()
                val ctx = fragment.context
                ctx?.let { val appCtx = it.applicationContext }
                context.refresh()
            }
        }
    }
}
