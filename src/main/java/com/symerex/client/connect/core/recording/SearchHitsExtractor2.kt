/*
 * Rx Function that flattens a SearchDetailsResponse into an Observable emitting its hits one by
 * one in list order. The shared instance works because the class holds no state.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SearchHitDetails

class SearchHitsExtractor2 : io.reactivex.rxjava3.functions.Function<SearchDetailsResponse, io.reactivex.rxjava3.core.Observable<SearchHitDetails>> {

	override fun apply(t: SearchDetailsResponse): io.reactivex.rxjava3.core.Observable<SearchHitDetails> {
		return io.reactivex.rxjava3.core.Observable.fromIterable(t.hits)
	}

	companion object {
		val instance = SearchHitsExtractor2()
	}
}
