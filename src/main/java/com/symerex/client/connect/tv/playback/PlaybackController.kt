/*
 * Holds the media controller, its state callback and one pending delayed task for playback, along
 * with the listener fragment and a network manager taken from the app's dependency graph;
 * PlaybackStateCallback reads and sets these fields as playback state changes.
 */
package com.symerex.client.connect.tv.playback

import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.core.AppManager
import app.mainmenu.MainMenuFragment
import com.symerex.client.connect.core.util.NetworkManager
import app.connect.component.ConnectComponentImpl as ConnectComponent
import rx.Subscription

class PlaybackController(playbackListener: MainMenuFragment) {
    var mediaController: MediaControllerCompat? = null
    var playbackStateCallback: PlaybackStateCallback? = null
    /**
     * Set by PlaybackStateCallback when it delays stop handling; unsubscribing it keeps that
     * delayed task from running.
     */
    var pendingSubscription: Subscription? = null
    val listener: MainMenuFragment

    val networkManager: NetworkManager

    init  {
        this.listener = playbackListener
        // The shared dependencies are cast to ConnectComponentImpl, so any other component type
        // throws ClassCastException here.
        this.networkManager = (AppManager.appDependencies as ConnectComponent).getNetworkManager()
    }

    fun cancelPendingSubscription() {
        val subscription = this.pendingSubscription
        if (subscription != null) {
            subscription.unsubscribe()
        }
    }

}
