/*
 * Starts and stops a small live video preview inside a browse card or an info module panel.
 * startPlayback skips channels whose media class is in the config's linear_ott_media_class list,
 * swaps the panel's images for the inline player view, and subscribes to a deferred chain that
 * creates a media session and starts the player; the Subscription is kept so stopPlayback can
 * cancel it. stopPlayback then puts the poster views back. The container type decides both the
 * views touched and the session type: DraweeCardView uses RECENT, any other container PIP.
 */
package com.symerex.client.connect.tv.playback

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import app.connect.component.ConnectComponentImpl
import app.session.ActionDispatcher
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.CallbackHandler
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.InlinePlayerInitConfig
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.util.StringUtils
import rx.Observable
import rx.Subscription
import java.lang.ref.WeakReference

class InlinePlayerController {
    @JvmField
    var callback: android.support.v4.media.session.MediaControllerCompat.Callback? = null
    var subscription: Subscription? = null
    var inlineContainer: ViewGroup? = null
    var activityRef: WeakReference<Activity>? = null
    var currentChannel: EpgChannel? = null

    companion object {
        /**
         * Read once when the class is first used, from the inlineplayer_config object in client
         * config; later config changes are not seen.
         */
        @JvmField
        var useHardwareDecoder: Boolean =
            (ServiceAccessor.getClientConfig()
                .getObjectOfClass(InlinePlayerInitConfig::class.java, "inlineplayer_config") as InlinePlayerInitConfig)
                .useHardwareVideoDecoder
    }

    fun stopPlayback(container: ViewGroup) {
        val current = subscription
        // Cancels an active playback chain; if the chain has already ended, the field keeps it.
        if (current != null && !current.isUnsubscribed) {
            current.unsubscribe()
            subscription = null
        }
        // Card containers get the poster back with any running animation stopped and the video
        // views removed; other containers must hold the info-module progress bar, landscape image
        // and inline player ids, or the !! calls throw.
        if (container is DraweeCardView) {
            container.mainImageView.visibility = View.VISIBLE
            val animation = container.mainImageView.animation
            if (animation != null) {
                animation.cancel()
                container.mainImageView.clearAnimation()
            }
            container.videoViewContainer.removeAllViews()
            container.videoViewContainer.visibility = View.GONE
        } else {
            val progressBar = container.findViewById<ProgressBar>(R.id.tv_info_module_prgbar)
            val appBackgroundImage = container.findViewById<ImageView>(R.id.info_module_landscape_image)
            val inlineView = container.findViewById<ViewGroup>(R.id.inline_player)
            appBackgroundImage!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.VISIBLE
            inlineView!!.visibility = View.GONE
        }
    }

    /** Puts [container] back as it was before inline playback (end of stream, card unbound). */
    fun resetViews(container: ViewGroup) {
        stopPlayback(container)
    }

    fun startPlayback(activity: Activity, container: ViewGroup, channel: EpgChannel) {
        // don't play channels blacklisted by clientconfig
        channel.mediaClass?.let { mediaClass ->
            if (StringUtils.isNotEmpty(mediaClass)) {
                val config = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
                val linearOttList = config.getJsonArray("linear_ott_media_class")
                for (i in 0 until linearOttList.length()) {
                    val ottMediaClass = linearOttList.optString(i)
                    if (ottMediaClass == mediaClass) {
                        return
                    }
                }
            }
        }

        // Held weakly so this controller does not keep the activity reachable after it is gone.
        this.activityRef = WeakReference(activity)
        this.inlineContainer = container
        this.currentChannel = channel

        val inlineView: ViewGroup
        val sessionType: MediaSessionType
        if (container is DraweeCardView) {
            sessionType = MediaSessionType.RECENT
            inlineView = container
        } else {
            val progressBar = container.findViewById<ProgressBar>(R.id.tv_info_module_prgbar)
            val appBackgroundImage = container.findViewById<ImageView>(R.id.info_module_landscape_image)
            val posterImage = container.findViewById<ImageView>(R.id.info_module_poster_image)
            inlineView = container.findViewById<ViewGroup>(R.id.inline_player)!!

            // Hides the loading and image views so the inline player area shows; stopPlayback
            // restores the first two.
            progressBar!!.visibility = View.GONE
            appBackgroundImage!!.visibility = View.GONE
            posterImage!!.visibility = View.GONE
            sessionType = MediaSessionType.PIP
        }

        val videoView = inlineView.findViewById<FrameLayout>(R.id.inline_player_video_view)
        val progress = inlineView.findViewById<SeekBar>(R.id.inline_player_progress_bar)

        // defer creates the media session only on subscription; ActionDispatcher runs on
        // completion or error, and errors go to StreamErrorLogger.
        subscription = rx.Observable.defer(MediaSessionCallable(activity, videoView, sessionType))
            .flatMap(InlinePlayerStarter(
                this@InlinePlayerController,
                sessionType,
                inlineView,
                activity,
                channel,
                progress
            ))
            .doOnTerminate(ActionDispatcher(2, this@InlinePlayerController, container))
            .subscribe(CallbackHandler(7), androidx.media3.exoplayer.StreamErrorLogger(7))
    }
}
