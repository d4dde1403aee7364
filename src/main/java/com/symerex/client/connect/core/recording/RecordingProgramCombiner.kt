/*
 * Rx BiFunction that joins an optional recording with an optional program. A None recording passes
 * through unchanged. Otherwise it builds ContentData from the recording plus the program's
 * programData, or null when the program is absent.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Recording

class RecordingProgramCombiner : io.reactivex.rxjava3.functions.BiFunction<Any, Any, Any> {

	/**
	 * A first argument that is not an Optional fails the cast, and a Some program must hold
	 * ContentData.
	 */
	override fun apply(recording: Any, program: Any): Any = when (val result = recording as Optional<*>) {
		is Optional.None -> result
		is Optional.Some<*> -> Optional.Some(
				ContentDataFactory.fromRecordingWithProgram(
						result.value as Recording,
						if (program is Optional.Some<*>) (program.value as ContentData).programData else null,
						false
				)
		)
	}

	companion object {
		val instance = RecordingProgramCombiner()
	}
}
