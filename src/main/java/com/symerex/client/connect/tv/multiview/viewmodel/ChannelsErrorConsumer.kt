/*
 * Handles a failed multiview channel load by only writing the error to the view model's debug log.
 */
package com.symerex.client.connect.tv.multiview.viewmodel

import io.reactivex.rxjava3.functions.Consumer

class ChannelsErrorConsumer(
    private val viewModel: MultiViewViewModel
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        this.viewModel.log("Error loading multiview channels! $error")
    }
}
