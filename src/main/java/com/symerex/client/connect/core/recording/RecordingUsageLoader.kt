/*
 * Serves two Rx roles: as a Consumer it logs recording-usage errors to EventHub, and as a Function
 * it loads series details. For the Function role, it joins the given ids with StringUtils.csv,
 * calls getSeriesDetailsVidless, and converts the result into an RxJava 3 Observable.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils

class RecordingUsageLoader : io.reactivex.rxjava3.functions.Consumer<Throwable>, io.reactivex.rxjava3.functions.Function<List<String>, Any> {

	override fun accept(t: Throwable) {
		EventHub.getInstance().error(
				"RecordingsRefreshPolicyHandler",
				"Error loading recording usage summary: " + t
		)
	}

	override fun apply(t: List<String>): Any {
		// singleOrError makes the stream fail if the source emits no item or more than one.
		return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(RecordingManager.api.api
				.getSeriesDetailsVidless(StringUtils.csv(t))).singleOrError().toObservable()
	}

	companion object {

		val errorHandler = RecordingUsageLoader()
		/**
		 * Both instances are identical and stateless; the two names only select a role.
		 */
		val recordingsLoader = RecordingUsageLoader()
	}
}
