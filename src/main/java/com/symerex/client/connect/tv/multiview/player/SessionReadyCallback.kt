/*
 * Bridges media controller callbacks into an Observable of playback states. Each subscription
 * creates a PublishSubject relaying to its emitter, and a PlaybackStateListener that receives that
 * subject.
 */
package com.symerex.client.connect.tv.multiview.player

import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.subjects.PublishSubject
import ui.binding.MultiviewBinding

/**
 * Emits the tile's playback states: a PlaybackStateListener is registered on the controller's media
 * controller and its subject feeds the emitter.
 */
class SessionReadyCallback(
	private val controller: MultiViewPlaybackController,
	private val viewBinding: MultiviewBinding,
	private val configuration: PlaybackConfiguration,
	private val channel: EpgChannel,
) : ObservableOnSubscribe<PlaybackStateCompat> {
	override fun subscribe(emitter: ObservableEmitter<PlaybackStateCompat>) {
		val subject = PublishSubject.create<PlaybackStateCompat>()
		// Errors go through tryOnError, so an error arriving after the emitter is disposed is
		// dropped rather than sent to the global error handler.
		subject.subscribe({ emitter.onNext(it) }, { emitter.tryOnError(it) }, { emitter.onComplete() })
		val listener = PlaybackStateListener(channel, configuration, viewBinding, controller, subject)
		controller.sessionCallback = listener
		controller.mediaController.registerCallback(listener)
	}
}
