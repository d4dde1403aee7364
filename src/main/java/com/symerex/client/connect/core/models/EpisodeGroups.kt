package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Holds an episode list split into playable and upcoming groups; both lists are kept as given.
 */
class EpisodeGroups {
    @JvmField
    val playableEpisodes: List<ContentData>
    @JvmField
    val upcomingEpisodes: List<ContentData>

    /**
     * Groups the given episodes.
     *
     * @param playableEpisodes The playable episodes list
     * @param upcomingEpisodes The upcoming episodes list
     */
    constructor(playableEpisodes: List<ContentData>, upcomingEpisodes: List<ContentData>) {
        this.playableEpisodes = playableEpisodes
        this.upcomingEpisodes = upcomingEpisodes
    }

    /**
     * Groups the given episodes with no upcoming episodes.
     *
     * @param playableEpisodes The playable episodes list
     */
    constructor(playableEpisodes: List<ContentData>) : this(playableEpisodes, ArrayList())
}
