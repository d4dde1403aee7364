/*
 * Turns a media session handle into a playback-state stream for one multiview channel. It wires
 * the session to the controller and a listener, then builds a media controller from the session
 * token. Next it assembles a live playback URI and a PlaybackConfiguration and starts an async
 * task chain; when that chain succeeds, playback is authorized and started on the main thread. The
 * returned observable is built from SessionReadyCallback and runs an ActionRunnable when disposed.
 */
package com.symerex.client.connect.tv.multiview.player

import android.app.Activity
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.params.MultiViewPlayerInitConfig
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.connect.component.ConnectComponentImpl
import app.deferred.ActionRunnable
import io.reactivex.rxjava3.functions.Function
import app.login.LogConstants
import app.deeplink.DeepLinkUrls
import app.player2.PlaybackTimingState
import ui.binding.MultiviewBinding

class MediaSessionSetupFunction<T, R>(
	private val controller: MultiViewPlaybackController,
	private val activity: Activity,
	private val channel: EpgChannel,
	private val viewBinding: MultiviewBinding,
) : Function<Any, Any> {
	override fun apply(any: Any): Any {
		// The input must be a SessionHandle; any other type throws ClassCastException here.
		val factorySession = any as MediaSessionFactory.SessionHandle
		val context = activity
		controller.sessionListener = factorySession
		val currentChannel = channel
		val binding = viewBinding
		// This callback reads controller.mediaController later, and that field is assigned just
		// below.
		factorySession.session.addListener(
			MultiViewMediaSessionCallback(
				currentChannel,
				binding,
				controller
			)
		)
		// Any failure while building the controller is rethrown unchecked, so apply fails before
		// any playback is requested.
		try {
			controller.mediaController =
				MediaControllerCompat(context, factorySession.session.getMediaSessionToken())
		} catch (e: Exception) {
			throw IllegalStateException(e)
		}

		val channelId = currentChannel.channelId

		// Build a live playback uri for the channel
		val contentType = MediaConstants.MEDIA_TYPE.LIVE
		val showTuneWarning = false
		val deepLinkUri = DeepLinkUrls.playbackPath(contentType, channelId, -1L, showTuneWarning)
		val uri = Uri.parse(deepLinkUri)
		val playbackTimingState = PlaybackTimingState(ContentDataFactory.fromChannel(currentChannel))
		val networkState = NetworkUtil.currentState(context)
		val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
		val playerConfig: MultiViewPlayerInitConfig = controller.playerConfig

		val mediaPlayerUseMainPlayer = playerConfig.useMainSwitchgroup
		var playerviewtype: String
		// The view type feeds the switch-group lookup: main player when the config asks for the
		// main switch group, otherwise inline.
		if (mediaPlayerUseMainPlayer) {
			playerviewtype = MediaConstants.MEDIA_PLAYER_VIEW_TYPE.MAIN_PLAYER.value
		} else {
			playerviewtype = MediaConstants.MEDIA_PLAYER_VIEW_TYPE.INLINE_PLAYER.value
		}

		val switchGroupValue = MediaAlertHelper.resolveSwitchGroupValue(
			currentChannel.mediaClass,
			playerviewtype,
			currentChannel.mediaAspectRatio,
			networkState.connection.value,
			clientConfig
		)

		// Captions, subtitles and audio are off, and playback waits for an explicit start instead
		// of starting on prepare.
		val configuration = PlaybackConfiguration()
		configuration.closedCaptionsEnabled = false
		configuration.startOnPrepare = false
		configuration.subtitlesEnabled = false
		configuration.audioEnabled = false
		configuration.adaptiveBitrate = true
		configuration.lowLatency = playerConfig.stereoAudioOnly
		configuration.drmSessionId = switchGroupValue
		// PlaybackStateListener clears useHardwareDecoder after one specific hardware error and
		// restarts the player, so a later run of this function picks the software decoder.
		configuration.preferredDecoder =
			if (controller.useHardwareDecoder) PlaybackConfiguration.PreferredDecoder.HARDWARE else PlaybackConfiguration.PreferredDecoder.SOFTWARE
		configuration.secureDecoderDisabled = playerConfig.disableSecureVideoPath
		configuration.preloadEnabled = playerConfig.avcVideoDecoderOnly
		configuration.maxBitrate = playerConfig.maxBitratebps
		configuration.tunneledPlayback = true

		// Mirrors the cap into playerInfo so it matches the configuration handed to the session.
		controller.playerInfo.maxBitratebps = playerConfig.maxBitratebps

		// Resolve the stream info before starting playback
		controller.pendingDisposable =
			LogConstants().buildTasks(context, playbackTimingState, false).observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					factorySession.session.authorizeAndStartPlaybackForUri(uri, configuration)
				}, ChannelErrorConsumer<Throwable>(controller, currentChannel))

		val callbackFactory = SessionReadyCallback(controller, binding, configuration, currentChannel)
		val mediaItemPlaybackStateCompatObservable = ObservableCreate(callbackFactory)

		// Nothing extra happens on subscribe; ActionRunnable runs when a subscriber disposes the
		// returned stream.
		return ObservableDoOnLifecycle(
			mediaItemPlaybackStateCompatObservable,
			Functions.emptyConsumer(),
			ActionRunnable(controller, 8)
		)
	}
}
