/*
 * Holds the state of one ad playback with ExoPlayer and the IMA ads loader. PlayerEventListener
 * and SimpleAdListener read and set its flags and event types, and it passes their lifecycle calls
 * to the outside listener. stopAndRelease tears everything down and resets the flags.
 */
package com.symerex.client.connect.tv.hpt.playback

import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.model.ImaSdkConfig
import com.symerex.client.connect.tv.hpt.ui.AdItem
import app.connect.component.ConnectComponentImpl
import performance.PerformanceTask

/**
 * Handles ad playback logic using ImaSdk with ExoPlayer
 * and forwards the ad lifecycle events to the listener.
 */
class AdPlaybackHelper(val adLogger: AdEventLogger)
{

    var adsLoader: ImaAdsLoader? = null
    var playerView: TivoAdPlayerView? = null
    var player: ExoPlayer? = null
    var listener: AdPlaybackListener? = null
    var adLoaded: Boolean = false
    var adPlaybackStarted: Boolean = false
    var adPlaybackPending: Boolean = false
    var playerListener: PlayerEventListener? = null
    var lastEventType: AdEvent.AdEventType? = null
    var pendingEventType: AdEvent.AdEventType? = null
    var adDuration: Double = 0.0
    var currentAdItem: AdItem? = null
    var performanceTimer: PerformanceTask? = null
    var logTag: String = ""
    var statusMessage: String? = ""
    /**
     * Read once, on first use. The cast throws if appDependencies is not a ConnectComponentImpl.
     */
    val imaSdkConfig: ImaSdkConfig? by lazy {
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getObjectOfClass(ImaSdkConfig::class.java, "hpt_ima_sdk_config") as ImaSdkConfig?
    }

    /**
     * The loader is detached from the player before it is released. The shutter is shown before
     * the view loses its player, which hides the video area again. The flags are reset so the next
     * ad starts as neither loaded nor started.
     */
    fun stopAndRelease() {
        logMessage("stopPlayback and releasePlayer")
        logMessage("Release Ads Loader")
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        adsLoader = null
        adLoaded = false
        adPlaybackStarted = false
        adPlaybackPending = false
        playerListener = null
        playerView?.run {
            shutterView.setVisibility(View.VISIBLE)
            setPlayer(null)
        }
        playerView = null
        player?.stop()
        player?.release()
        player = null
    }

    fun logMessage(message: String) {
        EventHub.getInstance().debug("AdPlaybackHelper", "$logTag :: $message")
    }

    fun logAdEvent(actionText: String?, hptContext: String, contentDuration: Double) {
        // The end reason is always NA here, and nothing is published while currentAdItem is null.
        adLogger.reportPlaybackEvent(actionText, "NA", hptContext, contentDuration, currentAdItem)
    }

    interface AdPlaybackListener {
        fun onAdLoaded()
        fun onAdStarted()
        fun onAdEnded()
        fun onAdError(isPreloading: Boolean)
    }
}
