package com.symerex.client.connect.tv.playback

/**
 * Log tag of the standby timer.
 */
object StandbyTimerTag {
    const val TAG = "StandbyTimer"
}
