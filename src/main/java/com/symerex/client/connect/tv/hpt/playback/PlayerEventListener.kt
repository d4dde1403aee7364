package com.symerex.client.connect.tv.hpt.playback

import android.view.View
import androidx.media3.common.Metadata
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.l0_2
import com.symerex.client.connect.core.log.EventHub
import app.callbacks2.c0_2
import app.callbacks2.k_2
import app.callbacks2.p_2
import app.callbacks2.s_2
import app.callbacks2.t_2
import app.callbacks2.v_2
import app.callbacks2.y_2
import app.callbacks2.z_2

/**
 * Listens to the ExoPlayer event callbacks and notifies the ad playback listener.
 */
class PlayerEventListener(
    private val helper: AdPlaybackHelper,
    player: l0_2,
    listener: SimpleAdListener,
    private val playerView: TivoAdPlayerView
) : t_2.c_2
{
    private val player: t_2 = player
    private val listener: AdPlaybackHelper.AdPlaybackListener = listener
    // This flag is per listener and never reset, so onAdStarted fires at most once for each
    // listener instance.
    private var adStartNotified = false

    override fun Q1(isPlaying: Boolean) {
        logPlayerEvent("IsPlayingChanged: $isPlaying isPlayingAd? ${player.g()}")
        // Start is reported only when the player is actually playing an ad, so content playback or
        // a second play after a pause does not signal it again.
        if (isPlaying && !adStartNotified) {
            if (!helper.adPlaybackStarted) {
                if (player.g()) {
                    helper.adPlaybackStarted = true
                    adStartNotified = true
                    logPlayerEvent("Notifying onAdPlaybackStarted when onIsPlayingChanged($isPlaying)")
                    listener.onAdStarted()
                }
            }
        }
        // Hiding the shutter happens on every play, independent of whether the start was already
        // reported.
        if (isPlaying) {
            playerView.run {
                shutterView.setVisibility(View.GONE)
                setVisibility(View.VISIBLE)
            }
        }
    }

    override fun f0(playbackState: Int) {
        // The numbers follow the player's state constants: 1 idle, 2 buffering, 3 ready, 4 ended.
        val stateString: String = when (playbackState) {
            2 -> "Buffering"
            3 -> "Ready"
            4 -> "Ended"
            1 -> "Idle"
            else -> "Unknown"
        }
        logPlayerEvent("Playback state changed: $stateString isPlayingAd? ${player.g()}")
        // Ready state before the ad has loaded or started
        if (!helper.adPlaybackStarted && !helper.adLoaded && playbackState == 3) {
            listener.onAdLoaded()
        }
    }

    private fun logPlayerEvent(message: String) {
        EventHub.getInstance().debug("PlayerListener", "${helper.logTag} :: $message")
    }

    override fun q0(playerException: ExoPlaybackException) {
        val exoPlayer = helper.player

        logPlayerEvent("Player Error: $playerException isPlayingAd? ${player.g()}")
        // An error counts as preloading when the player exists but l() is false; with no player it
        // is reported as not preloading.
        val isPreloading =
            exoPlayer != null && !exoPlayer.l()
        listener.onAdError(isPreloading)
    }

    override fun h0(deviceInfo: k_2) {}
    override fun Y(volume: Int, muted: Boolean) {}
    override fun Q(isLoading: Boolean) {}
    override fun d0(commands: t_2.a_2) {}
    override fun c1(playbackParameters: s_2) {}
    override fun G0() {}
    override fun v1(width: Int, height: Int) {}
    override fun a(videoSize: c0_2) {}
    override fun a0(volume: Float) {}
    override fun a1(reason: Int, enabled: Boolean) {}
    override fun M0(playbackSuppressionReason: Int) {}
    override fun T(ex: ExoPlaybackException?) {}
    override fun Q0() {}
    override fun B0(attrs: androidx.media3.common.b_2) {}
    override fun C(sessionId: Int) {}
    override fun p(cueGroup: List<*>) {}
    override fun x(cueGroup: y1.b_2) {}
    override fun L1(player: t_2, events: t_2.b_2) {}
    override fun w0(mediaItem: p_2?, reason: Int) {}
    override fun Z0(parameters: z_2) {}
    override fun l(metadata: Metadata) {}
    override fun w1(
        reason: Int,
        oldPosition: t_2.d_2,
        newPosition: t_2.d_2
    ) {}

    override fun e1() {}
    override fun g1(timeline: v_2, reason: Int) {}
    override fun K1(tracks: y_2) {}
    override fun m(shuffleModeEnabled: Boolean) {}
    override fun m0(skipSilenceEnabled: Boolean) {}
    override fun F1(elapsedMs: Long, bytes: Long, bitrate: Long) {}
}
