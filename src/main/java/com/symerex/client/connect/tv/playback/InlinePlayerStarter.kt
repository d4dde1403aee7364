/*
 * Turns a session handle into a stream of playback states. Each subscription builds a
 * MediaControllerCompat on the handle's session token and registers a callback on it. It then
 * shows the inline view and asks the session to authorize and play the channel's live URI. The
 * callback is also stored in the controller's callback field.
 */
package com.symerex.client.connect.tv.playback

import android.app.Activity
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.deeplink.DeepLinkUrls
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import rx.Emitter
import rx.Observable
import rx.functions.Func1

/**
 * Starts the live stream of [channel] on a new inline session and emits its playback states until
 * unsubscribed; the bar [progress] shows while the stream is not playing. Unsubscribing drops
 * the callback and closes the session.
 */
class InlinePlayerStarter(
    val controller: InlinePlayerController,
    val sessionType: MediaSessionType,
    val inlineView: ViewGroup,
    val activity: Activity,
    val channel: EpgChannel,
    val progress: SeekBar?
) : Func1<MediaSessionFactory.SessionHandle, Observable<PlaybackStateCompat>> {

    override fun call(handle: MediaSessionFactory.SessionHandle): Observable<PlaybackStateCompat> {
        // BackpressureMode.LATEST keeps only the newest state when the subscriber falls behind;
        // each state replaces the one before it.
        return Observable.create({ emitter: Emitter<PlaybackStateCompat> ->
            val mediaController = MediaControllerCompat(activity, handle.session.getMediaSessionToken())
            val callback = object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                    // The bar hides only for STATE_PLAYING; buffering, paused and every other
                    // state show it.
                    progress?.visibility = if (state.state == PlaybackStateCompat.STATE_PLAYING) View.GONE else View.VISIBLE
                    // An error state is not emitted as an item. It ends the stream with an
                    // IllegalStateException naming the channel id and the session's error message.
                    if (state.state == PlaybackStateCompat.STATE_ERROR) {
                        emitter.onError(IllegalStateException("inline playback of " + channel.channelId + " failed: " + state.errorMessage))
                    } else {
                        emitter.onNext(state)
                    }
                }
            }
            controller.callback = callback
            // Registered before playback is started, so the first states of this start are not
            // missed.
            mediaController.registerCallback(callback)
            // Runs on unsubscribe. The callback is removed before the handle closes, so the
            // closing session's states no longer reach this emitter.
            emitter.setCancellation {
                mediaController.unregisterCallback(callback)
                handle.close()
            }
            inlineView.visibility = View.VISIBLE
            // The decoder is the one the inline player config asks for.
            val configuration = PlaybackConfiguration()
            configuration.preferredDecoder = if (InlinePlayerController.useHardwareDecoder)
                PlaybackConfiguration.PreferredDecoder.HARDWARE else PlaybackConfiguration.PreferredDecoder.SOFTWARE
            val uri = Uri.parse(DeepLinkUrls.playbackPath(MediaConstants.MEDIA_TYPE.LIVE, channel.channelId, -1L, false))
            handle.session.authorizeAndStartPlaybackForUri(uri, configuration)
        }, Emitter.BackpressureMode.LATEST)
    }
}
