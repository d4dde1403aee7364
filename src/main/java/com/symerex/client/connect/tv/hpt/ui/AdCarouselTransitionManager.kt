/*
 * Times each ad's stay on screen with two RxJava timers and tells listeners when to start video
 * and when to rotate. onAdChanged records the current ad and schedules both tasks. The half-dwell
 * task asks the playback listener for video only while focused, and the full-dwell task asks the
 * completion listener to rotate. Just before a page change, video is stopped and both timers are
 * disposed. Each task also compares its ad with currentAd when it fires, as a second guard.
 */
package com.symerex.client.connect.tv.hpt.ui

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * This class handles the coordination of animation timings between carousel rotation and
 * ad lifecycle.
 *
 */
class AdCarouselTransitionManager : OnBeforePageChangedCallback {
    var playbackListener: PlaybackListener? = null
    var completionListener: CompletionListener? = null
    var collapseListener: CollapseListener? = null
    var expansionController: ExpansionController? = null

    var currentAd: AdItem? = null

    /**
     * Written by AdCarouselRowPresenter.onFocusChanged and checked only by the half-dwell task, so
     * rotation requests still fire while unfocused.
     */
    var focused = false

    var halfDwellTask: Disposable? = null

    var fullDwellTask: Disposable? = null

    interface PlaybackListener {
        fun transitionToAdVideo(): Boolean
        fun transitionToAdImage()
    }

    interface CompletionListener {
        fun onRotateRequested()
    }

    interface CollapseListener {
        fun onExpand()
        fun onCollapse()
    }

    override fun onBeforePageChanged() {
        log("before page changed")
        playbackListener?.transitionToAdImage()
        cancelScheduledTasks()
    }

    override fun onPageChanged() {
    }

    /**
     * Disposing null or already-disposed tasks is a no-op; the fields keep their disposed values.
     */
    fun cancelScheduledTasks() {
        halfDwellTask?.dispose()
        fullDwellTask?.dispose()
    }

    fun stopPlayback() {
        log("Stop Playback")
        playbackListener?.transitionToAdImage()
        log("Collapse Ad Carousel")
        expansionController?.collapse()
        collapseListener?.onExpand()
    }

    fun onAdChanged(ad: AdItem) {
        currentAd = ad
        log("Ad Changed - AD: ${ad.title} - DwellTime: ${ad.displayDuration}")
        scheduleDwellTasks()
    }

    /**
     * Does nothing while currentAd is null. For example, displayDuration 8000 gives video at 4000
     * ms and a rotation request at 8000 ms, and integer division turns 8001 into 4000. Old tasks
     * are disposed first, so at most one pair is pending.
     */
    fun scheduleDwellTasks() {
        currentAd?.apply {
            val halfDwellTime = displayDuration / 2
            log("Schedule task for half dwell time: $halfDwellTime")
            halfDwellTask?.dispose()
            halfDwellTask = scheduleTask(halfDwellTime) {
                // this is the AdItem captured by apply, compared by equality with whatever
                // currentAd holds when the timer fires.
                if (focused && this == currentAd) playbackListener?.transitionToAdVideo()
            }

            val dwellTime = displayDuration
            log("Schedule task for full dwell time: $dwellTime")
            fullDwellTask?.dispose()
            fullDwellTask = scheduleTask(dwellTime) {
                if (this == currentAd) completionListener?.onRotateRequested()
            }
        }
    }

    /**
     * The timer waits on the io scheduler, and the block then runs on the main thread. The empty
     * error consumer drops any error. The returned Disposable is the only way to cancel.
     */
    fun scheduleTask(delayMs: Long, block: () -> Unit): Disposable =
        Completable.timer(
            delayMs,
            TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DelayedTask(this, delayMs, block)) { }

    companion object {
        fun log(message: String) {
            EventHub.getInstance().debug("AdCarouselTransitionManager", message)
        }
    }
}
