package com.symerex.client.connect.tv.hpt.ui

import android.view.View
import com.symerex.client.connect.core.recording.AdPlaybackSetupTask
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Handles focus events for ad carousel items.
 *
 * Schedules video preloading when an item gains focus and interrupts playback when it loses focus.
 *
 * @param carousel Reference to the parent AdCarouselAdapter.
 * @param viewHolder Reference to the ViewHolder for ad item.
 */
class CarouselFocusListener(
    private val carousel: AdCarouselAdapter,
    private val viewHolder: AdCarouselAdapter.AdViewHolder,
) : View.OnFocusChangeListener {

    /**
     * Handles focus state changes for ad carousel items.
     *
     * Initiates preloading when focus gained, stops playback when focus lost.
     *
     * @param view The view that received focus change event.
     * @param hasFocus The new focus state (true if focused, false if not)
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val ad = viewHolder.ad
        AdCarouselAdapter.logEvent("Ad hasFocus? $hasFocus (${ad?.title})")

        val transitionManager = viewHolder.itemController

        (transitionManager.logMessage("On Carousel Item Focus Changed. Has focus? : $hasFocus"))

        if (hasFocus) {
            // Setting the playback listener before any early return lets later playback events
            // reach this item's controller even when nothing is preloaded.
            transitionManager.transitionManager?.playbackListener = transitionManager
            val ad = transitionManager.currentAd
            // The view holder is taken from the item controller, not the focused holder passed in,
            // and must be non-null to supply the video view.
            val vh = viewHolder.itemController.adViewHolder

            if (ad == null || vh == null) {
                // No current ad or view holder; nothing to preload
                return
            }

            val companion = ad.adData.companionVideo
            if (companion.isNullOrEmpty()) {
                // No companion available; nothing to do
                return
            }

            // Preload after at most 500 ms, or after the ad's display time if that is shorter.
            val adDisplayTime = ad.displayDuration
            (transitionManager.logMessage("Cancel scheduled preloading."))
            // Any earlier pending preload is disposed first so quick focus moves across items
            // leave only the latest one scheduled.
            transitionManager.preloadTask?.dispose()
            transitionManager.preloadTask = null
            // With a 300 ms display duration the delay is 300 ms; with anything above 500 ms it is
            // 500 ms.
            val preloadingDelay = min(500L, adDisplayTime)

            (transitionManager.logMessage("Scheduling playback preloading....delay=${preloadingDelay}ms"))
            // The timer waits off the main thread, and the setup task and error handler run on the
            // main thread because they touch the video view.
            transitionManager.preloadTask =
                io.reactivex.rxjava3.core.Completable.timer(preloadingDelay, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        AdPlaybackSetupTask(
                            2,
                            transitionManager,
                            vh.videoView,
                            companion,
                        ),
                        PreloadErrorHandler<Throwable>(transitionManager),
                    )

        } else {
            // Losing focus stops playback; a preload still scheduled is not disposed here.
            transitionManager.interruptAdPlayback()
        }
    }
}
