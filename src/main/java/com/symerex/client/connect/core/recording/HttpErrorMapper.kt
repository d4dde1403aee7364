/*
 * Maps an error to a replacement: an HttpException goes through
 * RecordingManager.mapSeriesRecordingError, and anything else becomes a Completable that emits the
 * same error.
 */
package com.symerex.client.connect.core.recording

import retrofit2.HttpException

class HttpErrorMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {

		override fun apply(t: Any): Any = (t as Throwable)
				.let { if (it is HttpException) RecordingManager.mapSeriesRecordingError(it) else io.reactivex.rxjava3.core.Completable.error(it) }

		companion object {
			val instance = HttpErrorMapper()
		}
	}
