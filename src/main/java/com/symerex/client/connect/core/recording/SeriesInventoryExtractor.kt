package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.SeriesResponse

class SeriesInventoryExtractor : ni.f_2<Throwable>, ni.g_2<SeriesResponse, Any?> {

	override fun accept(t: Throwable) {
		EventHub.getInstance().error("FilterModel", "Failed to switch genre. " + t)
	}

	/**
	 * Wraps the response's inventories for li.n_2.o.
	 */
	override fun apply(s: SeriesResponse): Any {
		return li.n_2.o(s.inventories)
	}

	companion object {

		val errorHandler = SeriesInventoryExtractor()
		val seriesMapper = SeriesInventoryExtractor()
	}
}
