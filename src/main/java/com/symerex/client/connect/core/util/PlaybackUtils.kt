package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.log.EventHub

object PlaybackUtils {
    /** Content ID of the item last played (kept by the event hub for logging); null before any playback. */
    @JvmStatic
    fun getLastContentId(): String? = EventHub.getInstance().lastContent.ContentId
}
