package com.symerex.client.connect.core.postroll

import com.symerex.client.connect.core.datasources.ContentData

/**
 * What the post-roll screen asks its host to do: play the next episode or open the series.
 */
interface PostRollActions {
    fun onPlayNext(episode: ContentData)

    fun showSeries(series: ContentData)
}
