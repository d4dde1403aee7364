package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.core.datasources.ContentData

/** The last audio content played, which an audio-only device resumes instead of video. */
object LastAudioContent {
    @JvmStatic
    var content: ContentData? = null

    @JvmStatic
    fun current(): ContentData? = content
}
