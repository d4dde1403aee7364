/*
 * Reacts to media session events for one multiview tile; only session end, retry, track changes
 * and buffer updates act, and the rest are no-ops. It records start state and frame-drop
 * statistics on the shared controller and retunes the channel on retry.
 */
package com.symerex.client.connect.tv.multiview.player

import android.os.Bundle
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.util.TimeUtils
import app.session.MediaSession.MediaSessionListener
import stream.StreamInfo
import tracks.AudioTrack
import app.playback.tracking.PlaybackStats
import ui.binding.MultiviewBinding

class MultiViewMediaSessionCallback(
	private val channel: EpgChannel,
	private val viewBinding: MultiviewBinding,
	private val controller: MultiViewPlaybackController,
) : MediaSessionListener {

	override fun onReady() {

	}

	override fun onPrepared() {

	}

	override fun onEndOfMedia() {

	}

	override fun onSeek(position: Long, seekTime: Long) {

	}

	override fun resetStats() {

	}

	override fun onMetadataChanged(mediaInfo: PlaybackStats?) {

	}

	override fun onChannelSelected(channel: EpgChannel?, selectedMediaType: MediaSessionType?, autoSelect: Boolean) {

	}

	override fun onPositionChanged(position: Long) {

	}

	/**
	 * Marks playback as started, stamps lastStartTime and increments the start counter shared by
	 * every controller instance.
	 */
	override fun onSessionEnded() {
		controller.playerInfo.playbackStarted = true
		controller.lastStartTime = TimeUtils.now()
		MultiViewPlaybackController.playbackStartCount++
	}

	/**
	 * Reloads program metadata and retunes the same channel, passing true to tuneChannel.
	 */
	override fun onRetry() {
		controller.logMessage("onLiveProgramChanged")
		controller.viewModel?.loadProgramMetadata()
		controller.tuneChannel(channel, true)
	}

	override fun onCuePoint(streamInfo: StreamInfo?, mediaInfo: PlaybackStats?) {

	}

	override fun onTracksChanged(tracks: List<AudioTrack>?, selectedTrack: AudioTrack?) {
		val mediaController = controller.mediaController
		// Whether the tile's border has focus decides the audio-track state sent as a custom
		// action; mediaController must already have been set by MediaSessionSetupFunction.
		val select = viewBinding.borderLayout.hasFocus()
		val extras = Bundle()
		extras.putBoolean("audioTrackState", select)
		mediaController.getTransportControls().sendCustomAction("toggleAudioTrackCustomAction", extras)
	}

	override fun onBufferUpdate(droppedFrames: Int, elapsedMs: Long) {
		// Update number of dropped frames and total elapsed time
		val text = "onDroppedVideoFrames: droppedFrames = $droppedFrames in $elapsedMs ms"
		controller.logMessage(text)
		val playerInfo = controller.playerInfo
		// Totals accumulate across calls: updates of 3 frames in 1000 ms and 2 frames in 500 ms
		// give 5 frames, 2 events and 1500 ms.
		playerInfo.totalFrameDropped = playerInfo.totalFrameDropped + droppedFrames
		playerInfo.frameDropEventCount++
		controller.droppedFramesElapsedMs = controller.droppedFramesElapsedMs + elapsedMs
	}

	override fun onDataReceived(data: ByteArray?) {
	}
}
