/*
 * Wraps each loaded EPG channel in a MultiViewChannel, starts its program metadata load, then
 * publishes the list to the view model.
 */
package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.epg.EpgChannel
import io.reactivex.rxjava3.functions.Consumer

class ChannelsLoadConsumer(
    private val viewModel: MultiViewViewModel
) : Consumer<List<EpgChannel>> {

    override fun accept(channels: List<EpgChannel>) {
        this.viewModel.channels.value = channels
            .map { MultiViewChannel(it) }
            .onEach { it.loadProgramMetadata() }
    }
}
