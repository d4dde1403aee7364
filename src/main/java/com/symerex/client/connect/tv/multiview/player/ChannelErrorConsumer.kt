/*
 * Logs an error item from a stream through the controller's logger, together with the channel it
 * concerns; nothing is rethrown.
 */
package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.epg.EpgChannel
import io.reactivex.rxjava3.functions.Consumer

class ChannelErrorConsumer<T : Any>(private val controller: MultiViewPlaybackController, private val channel: EpgChannel) : Consumer<T> {
	override fun accept(throwable: T) {
		val error = "Error occurred with message: $throwable.message() : channel $channel"
		controller.logMessage(error)
	}
}
