/*
 * Mirrors media controller playback states into a subject and drives a tile's spinner and player
 * view from them. hasStarted records whether STATE_PLAYING was seen, so a stop only tears down a
 * tile that actually played. On one specific error with the hardware decoder, it switches the
 * controller to software and restarts the player instead of completing the subject.
 */
package com.symerex.client.connect.tv.multiview.player

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import io.reactivex.rxjava3.subjects.Subject
import ui.binding.MultiviewBinding

/**
 * Listens for playback state changes.
 * If a specific media error occurs and the configuration is set for HW, falls back to SW.
 */
class PlaybackStateListener(
	private val channel: EpgChannel,
	private val configuration: PlaybackConfiguration?,
	private val viewBinding: MultiviewBinding,
	private val controller: MultiViewPlaybackController,
	private val playbackSubject: Subject<PlaybackStateCompat>,
) : MediaControllerCompat.Callback() {
	private var hasStarted = false
	override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
		// Every state, including errors, is forwarded before it is handled.
		playbackSubject.onNext(state)
		val controller = controller
		val viewBinding = viewBinding
		when (state.state) {
			PlaybackStateCompat.STATE_STOPPED -> {
				if (hasStarted) {
					controller.clearPlayerView(viewBinding.playerContainer)
					viewBinding.spinner.setVisibility(View.GONE)
					hasStarted = false
				}
			}

			PlaybackStateCompat.STATE_ERROR -> {
				hasStarted = false
				viewBinding.spinner.setVisibility(View.GONE)
				// Reads the error code as unsigned 32-bit, so an Int code of -1 becomes
				// 4294967295.
				val mediaError = 0xFFFFFFFFL and state.errorCode.toLong()
				controller.playerInfo.mediaError = mediaError.toString()
				if (configuration?.preferredDecoder === PlaybackConfiguration.PreferredDecoder.HARDWARE
						&& mediaError == 2147614721L) {
					controller.useHardwareDecoder = false
					controller.clearPlayerView(viewBinding.playerContainer)
					controller.startPlayer(viewBinding, channel)
				} else {
					playbackSubject.onComplete()
				}
			}

			PlaybackStateCompat.STATE_PLAYING -> {
				viewBinding.playerContainer.setVisibility(View.VISIBLE)
				viewBinding.spinner.setVisibility(View.GONE)
				hasStarted = true
			}

			else -> {}
		}
	}
}
