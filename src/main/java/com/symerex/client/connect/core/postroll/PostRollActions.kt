package com.symerex.client.connect.core.postroll

import com.symerex.client.connect.core.datasources.ContentData

/**
 * What the post-roll screen asks its host to do.
 */
interface PostRollActions {
    /** Starts playback of the next episode. */
    fun onPlayNext(nextEpisode: ContentData)
}
