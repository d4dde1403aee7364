package com.symerex.client.connect.core.recording

import retrofit2.HttpException

class HttpErrorMapper : ni.g_2<Any?, Any?> {

		/**
		 * HTTP failures go through the series-recording error mapping; any other throwable is
		 * passed to li.a_2.k unchanged.
		 */
		override fun apply(t: Any?): Any = (t as Throwable)
				.let { if (it is HttpException) RecordingManager.mapSeriesRecordingError(it) else li.a_2.k(it) }

		companion object {
			val instance = HttpErrorMapper()
		}
	}
