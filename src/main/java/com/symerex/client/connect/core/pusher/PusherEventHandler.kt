package com.symerex.client.connect.core.pusher

/**
 * Receives the text of each message pushed on a subscribed topic.
 */
fun interface PusherEventHandler {
    fun onMessage(data: String)
}
