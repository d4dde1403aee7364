package com.symerex.client.connect.tv.playback

import app.mainmenu.ActivityHost
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks

/** Brings the full-screen player to the front of the TV UI, or takes it away again. */
class PlayerNavigator(controller: PlaybackCallbacks, val host: ActivityHost) {

    /** Drops the screens stacked over playback and hides the menu, so only the player shows. */
    fun show(animated: Boolean) {
        val navigator = host as FragmentNavigator
        navigator.popToFirstFragment(animated)
        navigator.hideUI()
    }

    /** Leaves full-screen playback: back to the first screen, with the menu shown. */
    fun close() {
        (host as FragmentNavigator).popToFirstAndShowUI()
    }
}
