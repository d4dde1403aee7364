package com.symerex.client.connect.tv

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.symerex.client.connect.tv.utils.TvSnackBar
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import mediaplayer.MediaPlayerApi

/**
 * Watches the player's media controller for errors: an error hides the snack bar offer and hands
 * the error state to [onError].
 */
class PlaybackErrorController(
    val context: Context?,
    val mediaPlayer: MediaPlayerApi,
    val snackBar: TvSnackBar,
    val onError: Consumer<Any>
) {
    var mediaController: MediaControllerCompat? = null
    var disposable: Disposable? = null

    val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (state != null && state.state == PlaybackStateCompat.STATE_ERROR) {
                snackBar.visibility = View.GONE
                onError.accept(state)
            }
        }
    }
}
