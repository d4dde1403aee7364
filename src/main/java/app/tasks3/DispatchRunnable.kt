/*
 * Bundles several unrelated one-shot tasks into one Runnable type, where kind selects the branch
 * and target and argument are cast to the types that branch needs. A pair that does not match its
 * kind throws ClassCastException only when run, not when constructed.
 */
package app.tasks3

import android.app.job.JobParameters
import android.view.accessibility.AccessibilityEvent
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import com.facebook.imagepipeline.core.PriorityThreadFactory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.util.VoiceOver
import com.symerex.client.connect.tv.modules.InlineInfoModule
import logging.LogSink
import playback.AdPlaybackController
import app.callback.GuideRowView

/**
 * Runs one of several small tasks, selected by [kind], on [target] with [argument].
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {
    /**
     * Kinds 0, 1, 2, 4, 5, 6, 7 and 8 have their own branches, and every other value, 3 included,
     * falls through to the guide-row cleanup in else.
     */
    override fun run() {
        when (kind) {
            7 -> (target as LogSink).processDirectEvent(argument as LogEvent)
            8 -> {
                val voiceOver = target as VoiceOver
                // The obtained event is sent as an announcement carrying argument's text, and a
                // null argument adds a null entry to that text list.
                val clipboard = AccessibilityEvent.obtain()
                clipboard.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                clipboard.text.add(argument as String?)
                voiceOver.accessibilityManager.sendAccessibilityEvent(clipboard)
            }

            0 -> {
                val videoAdPlayer = target as StateSource
                val videoAdPlayerCallback = argument as StateSource.Listener
                // Pushes the source's current state to the listener once, read at run time rather
                // than at construction.
                videoAdPlayerCallback.onState(videoAdPlayer.currentState())
            }

            1 -> {
                val remoteOnAudioAttributesChanged = target as androidx.media3.exoplayer.audio.AudioRendererEventListener.EventDispatcher
                val player = argument as androidx.media3.exoplayer.DecoderCounters
                // The empty synchronized block waits until no other thread holds the counters'
                // lock before the listener receives them, and syncAndUpdate repeats the same step.
                synchronized(player) {}
                remoteOnAudioAttributesChanged.listener.onAudioDisabled(player)
            }

            2 -> {
                val localListenerWrapper = target as androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher
                val drmListener = argument as androidx.media3.exoplayer.drm.DrmSessionEventListener
                drmListener.i1(localListenerWrapper.windowIndex, localListenerWrapper.mediaPeriodId)
            }

            4 -> syncAndUpdate()

            5 -> (target as PriorityThreadFactory).newThread(argument as Runnable).start()
            6 -> {
                val remoteMediaController = target as JobInfoSchedulerService
                // Passing false to jobFinished tells the scheduler the job need not be
                // rescheduled.
                val remoteImpl = argument as JobParameters
                (remoteMediaController).jobFinished(remoteImpl, false)
            }

            else -> {
                val module = target as InlineInfoModule
                val part = argument as GuideRowView?

                if (part == null) {
                    return
                }

                val remoteSessionInternal = module.listener.get()
                val alert: VerticalGridView? = remoteSessionInternal?.verticalGridView
                if (alert != null) {
                    val layerId = alert.findContainingItemView(part.view)

                    (alert).setFocusScrollStrategy(0)
                    // Window alignment is reset only on the first removal after needsAlignment was
                    // set, and only when the row's view lies inside the grid.
                    if (layerId != null && module.needsAlignment) {
                        module.needsAlignment = false

                        (alert).setWindowAlignment(0)
                    }
                    val refreshedSession = module.listener.get()
                    val scrollGrid: BaseGridView? = refreshedSession?.verticalGridView
                    scrollGrid?.setScrollEnabled(true)
                }

                // Clearing the selection and removing the row happen whether or not a grid was
                // found above.
                val viewHost = module.listener
                if (viewHost != null) {
                    module.selectedItemId = null
                    viewHost.removeView(part)
                }
            }
        }
    }

    private fun syncAndUpdate() {
        val dispatcher = target as AdPlaybackController.EventDispatcher
        val player = argument as androidx.media3.exoplayer.DecoderCounters
        synchronized(player) {}
        dispatcher.listener.onDisabled(player)
    }

}
