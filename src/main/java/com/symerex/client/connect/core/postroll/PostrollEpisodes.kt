package com.symerex.client.connect.core.postroll

import com.symerex.client.connect.core.datasources.ContentData

/**
 * What the post-roll screen shows after an episode ends: the episode just watched, the next one
 * (null when there is none) and the series it belongs to, plus the screen's state.
 */
class PostrollEpisodes(
    val currentEpisode: ContentData,
    val nextEpisode: ContentData?,
    val seriesContent: ContentData?
) {
    var countdownHidden = false
    var recordingDeleted = false
    var viewCreated = false
    var shown = false

    val nextContent: ContentData?
        get() = nextEpisode

    fun hasNextEpisode(): Boolean = nextEpisode != null

    /** The next episode starts by itself when there is one and its countdown is shown. */
    fun isAutoplayEnabled(): Boolean = hasNextEpisode() && !countdownHidden
}
