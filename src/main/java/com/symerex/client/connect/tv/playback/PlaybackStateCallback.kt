/*
 * Reacts to media session state changes for a PlaybackController: playing or buffering cancels any
 * pending stop handling and marks the menu hidden, an error resets playback at once, and a stop
 * resets at once when offline but otherwise schedules the stop handling after a delay. The delayed
 * task is stored in the controller's pendingSubscription so that a later state change cancels it.
 */
package com.symerex.client.connect.tv.playback

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.symerex.client.connect.core.location.ActionDispatcher
import com.symerex.client.connect.tv.FragmentNavigator
import rx.Subscription
import java.util.concurrent.TimeUnit
import app.mainmenu.MainMenuFragment
import rx.schedulers.Schedulers
import rxsupport.SubscriberAdapter
import rx.android.schedulers.AndroidSchedulers

class PlaybackStateCallback(controller: PlaybackController) : MediaControllerCompat.Callback() {

    var lastState: PlaybackStateCompat? = null

    val controller: PlaybackController

    init {
        this.controller = controller
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        val last = this.lastState
        // Repeated callbacks with the same state code are ignored, so a second STOPPED does not
        // restart the delay.
        if (last != null && last.state == state.state) {
            return
        }
        this.lastState = state
        val controller = this.controller
        when (state.state) {
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> {
                controller.cancelPendingSubscription()
                // listener must be a MainMenuFragment and its uiFragmentInterface a
                // FragmentNavigator, or these casts throw ClassCastException.
                val tv = controller.listener as MainMenuFragment
                tv.menuHidden = true

                (tv.uiFragmentInterface as FragmentNavigator).notifyUiShown()
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                if (!controller.networkManager.connected) {
                    (controller.listener as MainMenuFragment).resetPlaybackState()
                } else {
                    controller.cancelPendingSubscription()
                    // Wait 2.5 seconds before dispatching the stop handling.
                    val delayed = rx.Completable.complete().subscribeOn(Schedulers.io()).delay(2500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    val dispatcher = ActionDispatcher(controller, 6)
                    // This MultipleAssignmentSubscription, given to the adapter, is the handle
                    // stored in pendingSubscription; unsubscribing it cancels the delayed
                    // ActionDispatcher call.
                    val subscription = rx.subscriptions.MultipleAssignmentSubscription()
                    delayed.unsafeSubscribe(SubscriberAdapter(dispatcher, subscription))
                    controller.pendingSubscription = subscription
                }
            }
            PlaybackStateCompat.STATE_ERROR -> {
                controller.cancelPendingSubscription()
                (controller.listener as MainMenuFragment).resetPlaybackState()
            }
            else -> controller.cancelPendingSubscription()
        }
    }

}
