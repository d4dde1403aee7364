/*
 * Rx predicate that keeps search hits whose program starts later than TimeUtils.timeFromNow(5);
 * hits with no result or no program are dropped.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.TimeUtils

class FutureHitFilter : io.reactivex.rxjava3.functions.Predicate<SearchHitDetails> {

	override fun test(t: SearchHitDetails): Boolean {
		val r = t.result
		return r != null && r.program != null && r.program.start_time > TimeUtils.timeFromNow(5)
	}

	companion object {
		/**
		 * The class holds no state, so one shared instance serves every use.
		 */
		val instance = FutureHitFilter()
	}
}
