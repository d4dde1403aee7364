/*
 * Bundles several unrelated callbacks into one class, casting `target` and `arg` to whatever types
 * each callback expects, so passing the wrong pair throws ClassCastException. `onChanged` reacts
 * to display or HDMI changes by stopping playback and showing an alert, or by scheduling or
 * cancelling a delayed player action. `subscribe` emits an ad once its image is in Fresco's disk
 * cache. The two `invoke` overloads forward captured analytics data to an AnalyticsListener. Only
 * `call` and the single-listener `invoke` look at `kind`.
 */
package com.symerex.client.connect.tv.playback

import android.view.Display
import androidx.media3.common.PlaybackException
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.AdImagePrefetcher
import com.symerex.client.connect.tv.hpt.util.HeroImagePrefetchSubscriber
import app.dialog.ErrorAlertDialog
import app.errors.ErrorCodeBuilder
import io.reactivex.rxjava3.core.Completable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import performance.PerformanceTask
import app.player2.BasePlayer
import player.BasePlayerAction

/**
 * Shared callback whose behaviour depends on [kind] and the two captured values.
 */
class PlaybackDispatcher(
    val kind: Int,
    val target: Any?,
    val arg: Any?
) : rx.functions.Action1<Throwable>, ListenerSet.Event<AnalyticsListener>, ListenerSet.IterationFinishedEvent<AnalyticsListener>, HDMIListener.Callback2, io.reactivex.rxjava3.core.SingleOnSubscribe<AdItem> {

    /**
     * Needs `target` as a BasePlayer and `arg` as a PlaybackHDMIListener. It reads the display of
     * the player's video view and the HDMI state, then takes one of three branches: block,
     * schedule an action after one second, or cancel the pending timer.
     */
    override fun onChanged() {
        val player = target as BasePlayer
        val hdmiListener: HDMIListener = arg as PlaybackHDMIListener
        val view = player.videoHolder?.getVideoView()
        val display: Display? = view?.display
        val hdmiConnected = hdmiListener.isConnected()
        // An active, valid display while HDMI output is connected
        val blockRequired = display != null && display.isValid && display.state == Display.STATE_ON && hdmiConnected
        // Logging only; the flags term prints a non-zero value when the display carries
        // FLAG_PRESENTATION.
        if (display == null) {
            EventHub.getInstance().debug("BasePlayer", "display is null")
        } else {
            EventHub.getInstance().debug(
                "BasePlayer",
                "\nvideo surface display is valid == " + display.isValid + "\nvideo display state == " +
                    display.state + "\nvideo is a presentation display == " +
                    (display.flags and Display.FLAG_PRESENTATION) + "\nhdmi out == " + hdmiConnected
            )
        }
        // The global blocked flag keeps repeated callbacks from stopping playback and showing the
        // alert again while a block is in force.
        if (blockRequired && !AppManager.isExternalDisplayBlocked()) {
            // Inside this branch `display` is non-null, so the `?: 0` fallback never applies. A
            // valid, on, non-presentation display does nothing here.
            if (((display?.flags ?: 0) and Display.FLAG_PRESENTATION) > 0) {
                EventHub.getInstance().debug("BasePlayer", "blocking external display")
                EventHub.getInstance().info("BasePlayer", "blockExternalDisplay() calling terminate()")
                // The `terminated` guard means `stopPlayback` runs at most once for this player,
                // even across several blocks.
                if (!player.terminated) {
                    player.terminated = true
                    EventHub.getInstance().info("j", "terminate() calling stopPlayback()")
                    player.stopPlayback()
                }
                // The flag is set even when the player was already terminated, so the alert still
                // shows.
                AppManager.setExternalDisplayBlocked(true)
                val alertBuilder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.MEDIA_ERROR)
                alertBuilder.titleId = R.string.external_display_connect_title
                alertBuilder.messageId = R.string.external_display_connect_message
                // The error shown is built from the "MED" prefix with subcode 1 and attached to
                // the alert via `describe()`.
                val errorInfoBuilder = ErrorCodeBuilder("MED")
                errorInfoBuilder.subcode = 1
                alertBuilder.setCode(errorInfoBuilder.describe())
                alertBuilder.analyticsCategory = "NONE"
                alertBuilder.showWithoutActivity()
            }
        } else if (!blockRequired && AppManager.isExternalDisplayBlocked() && view != null && view.isAttachedToWindow) {
            // Replace any pending timer with a new delayed player action
            BasePlayer.externalDisplayTimer?.dispose()
            // The timer lives statically on BasePlayer, so it is shared across players. The
            // Completable finishes after one second on the computation scheduler and then runs
            // BasePlayerAction with this player.
            BasePlayer.externalDisplayTimer = Completable.complete()
                .delay(1, TimeUnit.SECONDS, io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .subscribe(BasePlayerAction(player, 1))
        } else if (blockRequired && AppManager.isExternalDisplayBlocked() && view != null && view.isAttachedToWindow) {
            // The block condition holds again while already blocked, so any pending delayed action
            // is cancelled before it fires.
            BasePlayer.externalDisplayTimer?.dispose()
        }
    }

    /**
     * With kind 0, the error is only logged along with the media type. Any other kind stores it
     * for a thread waiting on the latch.
     */
    override fun call(error: Throwable) {
        when (kind) {
            0 -> {
                val binder = target as PlaybackHeaderViewBinder
                val mediaType = arg as MediaConstants.MEDIA_TYPE
                binder.logger.error(
                    "PlaybackHeaderViewBinder",
                    "Cannot fetch program data for type {} {}",
                    mediaType,
                    error
                )
            }
            else -> {
                val outsideThrowable = target as Ref.ObjectRef<Throwable>
                val latch = arg as CountDownLatch
                // The element is written before `countDown`, so a thread returning from `await`
                // sees the error.
                outsideThrowable.element = error
                latch.countDown()
            }
        }
    }

    /**
     * Needs `target` as an AdItem and `arg` as an AdImagePrefetcher.
     */
    override fun subscribe(emitter: io.reactivex.rxjava3.core.SingleEmitter<AdItem>) {
        val ad = target as AdItem
        val helper = arg as AdImagePrefetcher
        // This disk check runs synchronously on the subscribing thread. A hit succeeds at once
        // with `wasClicked` set.
        if (Fresco.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(ad.thumbnailUrl.toExternalForm()))) {
            ad.wasClicked = true
            emitter.onSuccess(ad)
        } else {
            // Track the disk prefetch as a performance task
            val task = PerformanceTask("HPTHeroImage")
            task.recordStart()
            // On a miss, the emitter and started task go to HeroImagePrefetchSubscriber, which is
            // left to complete the Single. CallerThreadExecutor runs its callbacks on whichever
            // thread delivers the prefetch result.
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(ad.thumbnailUrl.toExternalForm()), null)
                .subscribe(HeroImagePrefetchSubscriber(ad, task, helper, emitter), CallerThreadExecutor.getInstance())
        }
    }

    /**
     * Ignores `kind`. It wraps the flags together with the collector's current event times into an
     * Events object for `onEvents`.
     */
    override fun invoke(listener: AnalyticsListener, flags: FlagSet) {
        val collector = target as DefaultAnalyticsCollector
        val player = arg as Player
        listener.onEvents(player, AnalyticsListener.Events(flags, collector.eventTimes))
    }

    /**
     * Kind 0 reports a seek start and kind 2 a player error. Every other kind, including 1, treats
     * `arg` as a VideoSize.
     */
    override fun invoke(listener: AnalyticsListener) {
        // target is the EventTime the event was captured with.
        val eventTime = target as AnalyticsListener.EventTime
        when (kind) {
            0 -> listener.onSeekStarted(eventTime)
            2 -> {
                val error = arg as PlaybackException
                listener.onPlayerError(eventTime, error)
            }
            else -> {
                val videoSize = arg as VideoSize
                listener.onVideoSizeChanged(eventTime, videoSize)
                // Both the VideoSize overload and the five-argument overload are called, so a
                // listener overriding either one is notified.
                listener.onVideoSizeChanged(eventTime, videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)
            }
        }
    }
}
