/*
 * Controls video playback for one ad item on behalf of the transition manager. As the
 * PlaybackListener, it tells the AdPlaybackHelper's player to play when video is requested. When
 * the still image is requested, it releases the player and shows the hero image.
 * interruptAdPlayback reports an interruption to the ad logger when the last playback event is new
 * and is not COMPLETED, then cancels preloading and releases the player. handleAdPlaybackCompleted
 * requests rotation only while the controller's ad is still the manager's current ad.
 */
package com.symerex.client.connect.tv.hpt.ui

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.playback.AdPlaybackHelper
import io.reactivex.rxjava3.disposables.Disposable
import performance.PerformanceTask

class AdItemController(
    val host: AdCarouselRowPresenter.CarouselHost?,
    val adLogger: AdEventLogger
) : AdCarouselTransitionManager.PlaybackListener {
    val playbackHelper: AdPlaybackHelper
    var adViewHolder: AdCarouselAdapter.AdViewHolder? = null
    var transitionManager: AdCarouselTransitionManager? = null
    /**
     * Read by handleAdPlaybackCompleted and passed to the ad logger when an interruption is
     * reported.
     */
    var currentAd: AdItem? = null
    var preloadTask: Disposable? = null

    /**
     * Prefixed to every log line from logMessage to tell controllers apart; empty until assigned.
     */
    var tag = ""

    init {
        this.playbackHelper = AdPlaybackHelper(adLogger)
    }

    override fun transitionToAdVideo(): Boolean {
        logMessage("transitionToAdVideo()")

        var allowPlayback = true

        // skip playback if preloading the ad completely failed
        if (playbackHelper.adLoaded) {
            playbackHelper.logMessage("Prevent playback due to preload ad error.")
            allowPlayback = false
        } else {
            // The timer is started and stored on the helper before playback is requested, so its
            // start time comes before play begins.
            val timer = PerformanceTask("HPTAdTrailerPlayback")
            playbackHelper.performanceTimer = timer
            timer.recordStart()
            playbackHelper.logMessage("Record start time for performance event")

            // Setting playWhenReady asks the player to play as soon as it is ready; with a null
            // player nothing is started, yet the method still returns true.
            playbackHelper.player?.playWhenReady = true
        }

        return allowPlayback
    }

    override fun transitionToAdImage() {
        logMessage("transitionToAdImage()")
        // The player is released before the hero image is shown, so video and image are never left
        // running together.
        playbackHelper.stopAndRelease()
        adViewHolder?.showHeroImage()
    }

    fun interruptAdPlayback() {
        // determine if the playback of the current ad was interrupted
        val interrupted: Boolean

        val interruptedType = playbackHelper.lastEventType
        // For example, lastEventType STARTED with a null pending type counts as interrupted and
        // STARTED becomes pending. A later call with the same last type is not reported again and
        // clears lastEventType. COMPLETED is never treated as an interruption.
        if (interruptedType != null && interruptedType != playbackHelper.pendingEventType &&
            interruptedType != AdEvent.AdEventType.COMPLETED
        ) {
            playbackHelper.pendingEventType = interruptedType
            interrupted = true
        } else {
            // reset to ensure that spurious events are ignored
            playbackHelper.lastEventType = null
            interrupted = false
        }

        // These values are read before stopAndRelease below, so the report uses the state from the
        // moment of interruption.
        val statusMessage = playbackHelper.statusMessage
        val duration = playbackHelper.adDuration
        val ad = currentAd

        // report the interruption to the ad logger
        if (interrupted) {
            adLogger.reportPlaybackEvent(
                "INTERRUPTED",
                "Ad Interrupted",
                statusMessage,
                duration,
                ad
            )
        }

        logMessage("Cancel scheduled preloading.")
        // Disposing and nulling the task keeps a later call from cancelling it twice and stops
        // preloading for an ad that is leaving.
        preloadTask?.dispose()
        preloadTask = null

        playbackHelper.stopAndRelease()
    }

    fun logMessage(msg: String) {
        EventHub.getInstance().debug(
            TAG,
            "${tag} :: ${msg}"
        )
    }

    companion object {
        private const val TAG = "AdItemController"

        fun handleAdPlaybackCompleted(controller: AdItemController) {
            // The ad label refers to the controller's ad and the transition label to the manager.
            // Cancelling the dwell timers before requesting rotation keeps the full-dwell task
            // from requesting a second rotation for the same ad.
            controller.currentAd?.run ad@{
                controller.transitionManager?.run transition@{
                    if (this@ad != this.currentAd) {
                        AdCarouselTransitionManager.log("Ad not current item. Ignore onAdPlaybackCompleted().")
                    } else {
                        AdCarouselTransitionManager.log("OnAdPlaybackCompleted")
                        AdCarouselTransitionManager.log("Rotate to next Ad")
                        cancelScheduledTasks()
                        completionListener?.onRotateRequested()
                    }
                }
            }
        }
    }
}
