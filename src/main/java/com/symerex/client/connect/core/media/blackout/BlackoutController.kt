package com.symerex.client.connect.core.media.blackout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.CompletionTask
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/**
 * Blackout state of one media session: whether a blackout policy is in effect, the range check of
 * the channel's current program, and the handlers that show overlays for it.
 */
class BlackoutController(
    val playbackHost: PlaybackHost,
    val overlayHandler: OverlayHandler,
    val rangeRequester: BlackoutRangeRequester,
    val context: Context,
    val isMainSession: Boolean
) : BlackoutRangeChecker.RangeResultListener {

    interface PlaybackHost

    interface OverlayHandler {
        fun showOverlay(view: BlackoutOverlayView)
    }

    var blackoutActive = false
    var channel: EpgChannel? = null
    internal var blackoutChecker: BlackoutRangeChecker? = null
    /** While a blackout is in effect, the range is checked again as its program ends. */
    val timer = Handler(Looper.getMainLooper())

    /** When playback resumes after the checked program has ended, the range is checked again. */
    val timerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            val checker = blackoutChecker
            if (state?.state == PlaybackStateCompat.STATE_PLAYING && checker != null &&
                checker.latestRange != null && !isProgramStillAiring()) {
                checker.startRangeCheck()
            }
        }
    }

    /** True while the program of the last range check has not reached its end time. */
    fun isProgramStillAiring(): Boolean {
        val range = blackoutChecker?.latestRange ?: return false
        return TimeUtils.epgTime() < range.first.program.end_time
    }

    /** Starts the blackout range check of [channel], replacing any earlier check. */
    fun checkChannel(channel: EpgChannel) {
        stopBlackoutCheck()
        this.channel = channel
        blackoutChecker = BlackoutRangeChecker(rangeRequester, channel, this).also { it.startRangeCheck() }
    }

    fun stopBlackoutCheck() {
        blackoutChecker?.subscription?.dispose()
        blackoutChecker = null
        timer.removeCallbacksAndMessages(null)
        blackoutActive = false
    }

    override fun onRangeChecked(isBlacked: Boolean) {
        EventHub.getInstance().debug("BlackoutController", "range check for {}: blacked out {}", channel, isBlacked)
        // The range service tells only whether the program is blacked out, so its policy is the
        // blackout message (TEXT); once a check finds none, the NONE policy restores the channel.
        Observable.just(Blackout(if (isBlacked) Blackout.Type.TEXT else Blackout.Type.NONE)).filter(BlackoutErrorFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BlackoutPolicyApplier<Any>(this), BlackoutRangeChecker.RangeCheckErrorLogger, CompletionTask(1))
        val program = blackoutChecker?.latestRange?.first?.program
        if (isBlacked && program != null) {
            timer.postDelayed({ blackoutChecker?.startRangeCheck() }, (program.end_time - TimeUtils.epgTime()) * 1000)
        }
    }
}
