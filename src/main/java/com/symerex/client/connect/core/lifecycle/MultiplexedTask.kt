/*
 * Runs one of several unrelated playback, browse and UI jobs chosen by an integer task type, as an
 * Rx Action0. Each branch casts the payload to its own type, so a mismatched pair throws
 * ClassCastException. The largest branch watches live playback: it resumes a paused stream near
 * the live edge and, once the program's duration has passed, flags a pending update and fetches a
 * new session with a CatchupScheduler callback. Other branches merge and sort seasons, publish a
 * geofence location event, and show or resume UI pieces.
 */
package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.util.TimingLogger
import android.view.View
import com.symerex.client.connect.core.extensions.AppExtensionRegistry
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.LocationEvent
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.models.CombinedSeasonSource
import com.symerex.client.connect.core.sequencer.tasks.GeoFenceCheck
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.playback.PlaybackHelper
import app.sort2.ContentComparator
import app.captions.MediaSessionHolder
import rx.functions.Action0
import app.session.CatchupScheduler
import app.session.PlaybackCallbacks
import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.media.session.State

/**
 * Multi-purpose task. [call] dispatches on [taskType] to the handler for [payload].
 */
class MultiplexedTask(val payload: Any?, val taskType: Int) : Action0 {
    override fun call() {
        when (taskType) {
            0 -> { val activity = payload as Activity; AppExtensionRegistry.onTerminate(activity) }
            1 -> { val timing = payload as TimingLogger?; if (timing != null) timing.addSplit("stopped existing playback") }
            2 -> { // live playback: auto-resume when paused, refetch once the program has ended
                val info = payload as PlaybackCallbacks
                val controller = info.controller
                val playbackState = controller.playbackState
                val session = info.session
                // The position is read once here and later compared with the program end, scaled
                // by 1000.
                val mediaTime = session.stateMachine.getPlaybackPositionMs()

                val session3 = session.session
                if (session3 != null && session3.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                    val program = session3.programData
                    val isCurrentActivity = info.active
                    // Resuming is considered only for the current activity, and not while a
                    // catchup or start-over session is in any state other than STOPPED.
                    if (isCurrentActivity && !(session3.isCatchupOrStartOver() && session.stateMachine.state != State.STOPPED)) {
                        val program2 = session3.programData
                        val content = session3.primaryContent
                        val channel = content.channelData

                        // For example, a live time of 1000 gives a limit of 1120, so a player at
                        // 1100 passes the check below and one at 1200 does not.
                        val liveLimit = session.timeshiftHelper.liveTime(channel) + 120L

                        val player = session.player
                        if (program2 != null && player != null && player.getMediaTime() <= liveLimit && playbackState.state == 2) {
                            val checker = session.blackoutController
                            // Resume is skipped while a blackout controller exists and reports an
                            // active blackout.
                            if (checker == null || !checker.blackoutActive) {
                                EventHub.getInstance().debug("s", "auto-resuming")
                                controller.getTransportControls().play()
                            }
                        }
                    }
                    // Duration is multiplied by 1000 before the comparison: a duration of 1800
                    // ends at 1,800,000, so a mediaTime of 1,800,001 triggers the refetch;
                    // updatePending blocks repeat triggers on later calls until it is cleared.
                    if (program != null && mediaTime > ((program.duration) * 1000L) && !info.updatePending) {
                        info.updatePending = true
                        info.program = program

                        info.listener.onEndOfMedia()
                        var hasTimeShift = false
                        val content = session3.primaryContent
                        if (content != null) {
                            val chData = content.channelData
                            // Timeshift counts only when the channel enables it with a positive
                            // duration; its negation goes to both fetchSession and the scheduler.
                            if (chData != null && chData.timeshiftEnabled && chData.timeshiftDuration > 0L) {
                                hasTimeShift = true
                            }
                        }
                        val request = session.mediaRequest!!
                        session.fetchSession(
                            info.context,
                            request,
                            !hasTimeShift,
                            CatchupScheduler(info, !hasTimeShift)
                        )
                    }
                }
            }
            3 -> { // sortFetchedSeasons
                val input = payload as CombinedSeasonSource
                val sortedList = input.combinedItems
                // Rebuilds the combined list with recording seasons first, then each listed season
                // not already present by equals, then sorts; recordings [A, B] with seasons [B, C]
                // give A, B, C before sorting, and duplicates within the recordings stay.
                sortedList.clear()
                sortedList.addAll(input.recordingSource.getSeasons())
                for (season in input.seasonSource.seasons) {
                    if (!sortedList.contains(season)) sortedList.add(season)
                }
                sortedList.sortWith(ContentComparator())
            }
            4 -> { // publishLocationEvent
                val fence = payload as GeoFenceCheck
                EventHub.getInstance().info(fence.logTag, "User is within the GeoFence")
                // Location info is set on the event context before the event is published, and
                // taskComplete runs last.
                EventHub.getInstance().eventContext.setLocationInfo("yes")
                EventHub.getInstance().publish(LocationEvent())
                fence.taskComplete()
            }
            5 -> { val fragment = payload as EPGFilterListFragment; fragment.onResume() }
            6 -> { val fragment = payload as FeaturedFragment; fragment.progressBar.setVisibility(View.GONE) }
            // The fragment interface must be a FragmentNavigator or the cast throws.
            7 -> { val handler = payload as TVDeeplinkActionHandler; (handler.mUIFragmentInterface as FragmentNavigator).showUI() }
            else -> { val controller = payload as PlaybackHelper; stopPlayback(controller) }
        }
    }

    /**
     * Sends play through the shared media session controller, which must exist or the !! throws,
     * then shows the UI only when the helper holds a player.
     */
    private fun stopPlayback(tvController: PlaybackHelper) {
        val controller = MediaSessionHolder.getInstance().session!!.mediaController
        controller.getTransportControls().play()
        val player = tvController.player
        if (player != null) {
            val fragmentInterface = tvController.playbackView
            (fragmentInterface as FragmentNavigator).showUI()
        }
    }
}
