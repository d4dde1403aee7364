package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.playback.ChannelSelector
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class PlayableChannelSelector(
    private val viewModel: MultiViewViewModel
) : Function<List<String>, Single<List<EpgChannel>>> {

    /**
     * Picks at most four channel ids: current channel first, then recents, then playable regional
     * channels, and returns them wrapped in a Single.
     */
    override fun apply(recentsChannelIds: List<String>): Single<List<EpgChannel>> {
        val ids = mutableListOf<String>()

        //  Check for a currently playing channel
        val currentPlayingChannelId = this.viewModel.currentChannelId
        var numberOfRecentsChannelNeeded: Int
        if (currentPlayingChannelId != null) {
            this.viewModel.log("Add Current Playing Channel Id: $currentPlayingChannelId")
            ids.add(currentPlayingChannelId)
            // One slot is taken by the current channel, so three recents fill the remaining slots.
            numberOfRecentsChannelNeeded = 3
        } else {
            numberOfRecentsChannelNeeded = 4
        }

        // Drops the current channel from recents so it is not listed twice.
        val recentChannelIds = recentsChannelIds
            .filter { it != currentPlayingChannelId }
            .take(numberOfRecentsChannelNeeded)

        this.viewModel.log("Add Channels from Recents: $recentChannelIds")
        ids.addAll(recentChannelIds)

        // Fill-up recent channels with data from regional channel lineup if necessary
        if (ids.size < 4) {
            this.viewModel.log("Insufficient channel recents. Retrieve additional channel ids from regional channel lineup.")
            val needed = 4 - ids.size
            // Regional channels already picked are skipped so no id appears twice.
            val existingIds = ids.toSet()
            val additionalChannelIds = this.viewModel.epgDataLoader
                .getVisibleChannels()
                .asSequence() // lazy, so take() stops once enough ids are found
                .filter { it.channelId !in existingIds }
                .filter { ChannelSelector.isChannelPlayable(it) }
                .map { it.channelId!! }
                .take(needed)
                .toList()

            ids.addAll(additionalChannelIds)
        }

        // Filter out channels without a matching channel from the epg channel lineup and map to EpgChannel
        val epgChannels = ids
            .mapNotNull(this.viewModel.epgDataLoader::getChannelById)

        // Wrap the channel list in a Single.
        return Single.just(epgChannels)
    }
}
