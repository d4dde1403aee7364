/*
 * Pairs each recording held from construction with its program from a ProgramResponse, and emits
 * the resulting ContentData items as an Observable in the recordings' order.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.Recording
import java.util.HashMap

class RecordingsProgramMerger(val recordings: List<Recording>) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(t: Any): Any {
		val programsMap = HashMap<String, ProgramData>()
		// Programs are indexed by id so each recording needs one map lookup. A duplicate id keeps
		// the last program, and a missing id gives null program data.
		for (program in (t as ProgramResponse).programs) {
			programsMap[program.id] = program
		}

		return io.reactivex.rxjava3.core.Observable.fromIterable(recordings.map { r -> ContentDataFactory.fromRecordingWithProgram(r, programsMap[r.program_id], false) })
	}
}
