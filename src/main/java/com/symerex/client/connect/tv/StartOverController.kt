/*
 * Checks, the first time playback reaches PLAYING after the media session becomes ready, whether
 * the current live program can be started over. startOverChecked arms on onSessionReady and
 * disarms on that first PLAYING state, so there is one check per session-ready. Any earlier check
 * still held is disposed first. The availability Single is converted to RxJava 3, run on the IO
 * scheduler and delivered on the main thread to a StartOverResultConsumer with the same model. The
 * observer is kept as startOverSubscription so the next check can cancel it.
 */
package com.symerex.client.connect.tv

import android.app.Activity
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.tv.utils.TvSnackBar
import app.callback.CallbackDispatcher
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import app.session.MediaSession

class StartOverController(
    activity: FragmentActivity, val playerModel: MediaSession,
    val snackBar: TvSnackBar?, private val listener: StartOverListener
) {
    private val activity: Activity = activity
    private var startOverSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var wasPlaying: Boolean = false
    var replayPending: Boolean = false
    private var mediaController: MediaControllerCompat? = null
    /**
     * Set by onSessionReady and cleared on the first PLAYING state after it, so later state
     * changes do not start new checks.
     */
    private var startOverChecked = false

    interface StartOverListener

    private val mediaCallback: MediaControllerCompat.Callback = MediaCallback()

    inner class MediaCallback : MediaControllerCompat.Callback() {
        val customMediaCallback: StartOverController
            get() = this@StartOverController

        override fun onSessionReady() {
            startOverChecked = true
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            // Both conditions must hold: a pause and resume without a new session-ready event does
            // not trigger a check.
            if (startOverChecked && state.state == PlaybackStateCompat.STATE_PLAYING) {
                startOverChecked = false
                // Disposing the previous check prevents an older result from arriving after the
                // new one.
                if (startOverSubscription != null) {
                    startOverSubscription!!.dispose()
                    startOverSubscription = null
                }
                val model = playerModel.session
                // Only live media with program data is checked; VOD or missing program data ends
                // here with no check.
                if (model != null && model.mediaType == MediaConstants.MEDIA_TYPE.LIVE &&
                    model.programData != null) {
                    val replayModel = StartOverPlaybackOptionModel()
                    val replayType = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(
                        replayModel.checkReplayAvailability(model.programData!!))
                    val replaySingle = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe(replayType, CallbackDispatcher(this, 8))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    val observer = ConsumerSingleObserver(StartOverResultConsumer(this@StartOverController, replayModel), ActionHandler(7))
                    replaySingle.subscribe(observer)
                    // ConsumerSingleObserver is itself a Disposable, so keeping it lets the next
                    // check cancel this one.
                    startOverSubscription = observer
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
