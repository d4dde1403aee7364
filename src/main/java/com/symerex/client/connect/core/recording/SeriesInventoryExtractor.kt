/*
 * Dual-role Rx helper: as a Consumer it logs errors to EventHub under the FilterModel tag, and as
 * a Function it turns a SeriesResponse into an Observable over its inventories.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.SeriesResponse

class SeriesInventoryExtractor : io.reactivex.rxjava3.functions.Consumer<Throwable>, io.reactivex.rxjava3.functions.Function<SeriesResponse, Any> {

	override fun accept(t: Throwable) {
		EventHub.getInstance().error("FilterModel", "Failed to switch genre. " + t)
	}

	override fun apply(s: SeriesResponse): Any {
		return io.reactivex.rxjava3.core.Observable.fromIterable(s.inventories)
	}

	/**
	 * Two named instances let each role be passed separately; they are stateless and behave the
	 * same.
	 */
	companion object {

		val errorHandler = SeriesInventoryExtractor()
		val seriesMapper = SeriesInventoryExtractor()
	}
}
