package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchDetailsResponse

class SearchHitsExtractor2 : ni.g_2<SearchDetailsResponse, Any?> {

	override fun apply(t: SearchDetailsResponse): Any {
		// Wraps the response's hits for li.n_2.o.
		return li.n_2.o(t.hits)
	}

	companion object {
		val instance = SearchHitsExtractor2()
	}
}
