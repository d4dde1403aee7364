package com.symerex.client.connect.core.media

import com.symerex.client.connect.core.datasources.ContentData

object MediaUtils {
    /** Music is the one kind of content that plays as sound alone. */
    @JvmStatic
    fun isAudio(content: ContentData?): Boolean = content?.contentKind == ContentData.ContentType.MUSIC
}
