/*
 * Turns ExoPlayer callbacks into ad lifecycle calls on a SimpleAdListener, using the helper's
 * flags to decide when an ad counts as loaded or started. Playing reveals the view, and a READY
 * state before load or start reports a load. A player error reports an error, flagged as
 * preloading when the player was not set to play. The remaining callbacks do nothing.
 */
package com.symerex.client.connect.tv.hpt.playback

import android.view.View
import androidx.media3.common.Metadata
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.symerex.client.connect.core.log.EventHub

/**
 * Listens to the ExoPlayer event callbacks and notifies the ad playback listener.
 */
class PlayerEventListener(
    private val helper: AdPlaybackHelper,
    player: ExoPlayer,
    listener: SimpleAdListener,
    private val playerView: TivoAdPlayerView
) : Player.Listener
{
    private val player: Player = player
    private val listener: AdPlaybackHelper.AdPlaybackListener = listener
    // This is a per-instance guard. stopAndRelease resets helper.adPlaybackStarted but not this
    // flag, so a reused listener never notifies a start twice.
    private var adStartNotified = false

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        logPlayerEvent("IsPlayingChanged: $isPlaying isPlayingAd? ${player.isPlayingAd()}")
        if (isPlaying && !adStartNotified) {
            if (!helper.adPlaybackStarted) {
                if (player.isPlayingAd()) {
                    helper.adPlaybackStarted = true
                    adStartNotified = true
                    logPlayerEvent("Notifying onAdPlaybackStarted when onIsPlayingChanged($isPlaying)")
                    listener.onAdStarted()
                }
            }
        }
        // This runs every time playing begins, ad or not, so the view is revealed even when no
        // start was notified.
        if (isPlaying) {
            playerView.run {
                shutterView.setVisibility(View.GONE)
                setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The numbers are Media3's Player.STATE_IDLE (1), STATE_BUFFERING (2), STATE_READY (3) and
        // STATE_ENDED (4).
        val stateString: String = when (playbackState) {
            2 -> "Buffering"
            3 -> "Ready"
            4 -> "Ended"
            1 -> "Idle"
            else -> "Unknown"
        }
        logPlayerEvent("Playback state changed: $stateString isPlayingAd? ${player.isPlayingAd()}")
        // Ready state before the ad has loaded or started
        if (!helper.adPlaybackStarted && !helper.adLoaded && playbackState == 3) {
            // This class only reads adLoaded. While it stays false, each READY before start, for
            // example after buffering, calls onAdLoaded again.
            listener.onAdLoaded()
        }
    }

    private fun logPlayerEvent(message: String) {
        EventHub.getInstance().debug("PlayerListener", "${helper.logTag} :: $message")
    }

    override fun onPlayerError(playerException: PlaybackException) {
        val exoPlayer = helper.player

        logPlayerEvent("Player Error: $playerException isPlayingAd? ${player.isPlayingAd()}")
        // This reads helper.player, not the constructor's player. A null helper player gives
        // false, and an error while playWhenReady is false, such as after prepare but before play,
        // gives true.
        val isPreloading =
            exoPlayer != null && !exoPlayer.playWhenReady
        listener.onAdError(isPreloading)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onVolumeChanged(volume: Float) {}
    override fun onPlayerErrorChanged(ex: PlaybackException?) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onTracksChanged(tracks: Tracks) {}
}
