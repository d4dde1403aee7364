package com.symerex.client.connect.tv.settings.parental

import app.mainmenu.ActivityHost
import app.parental.PinChallengeFragment
import app.parental3.ParentalControls

/**
 * The parental PIN challenge shown over restricted live content.
 */
object TVParentalControlOverlay {

    /** Which way the channel changed when the restricted channel was reached. */
    enum class ChannelChangeDirection {
        DIRECTION_UP,
        DIRECTION_DOWN
    }

    /** Pushes the PIN challenge for the rating; back or menu on it reaches callback.onDismiss(). */
    @JvmStatic
    fun show(contentRating: String?, host: ActivityHost, callback: ParentalControls.PinCheckCallback) {
        val fragment = PinChallengeFragment()
        fragment.contentRating = contentRating
        fragment.backKeyListener = callback
        host.pushUIFragment(fragment, true)
    }
}
