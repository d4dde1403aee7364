package com.symerex.client.connect.tv.live.help

import android.support.v4.media.session.MediaControllerCompat

/**
 * Holds the live-help overlay callback and the controller it is registered on while the TV
 * fragment is resumed, so onPause can unregister it.
 */
class LiveHelpController {
    lateinit var callback: MediaControllerCompat.Callback
    var mediaController: MediaControllerCompat? = null
}
