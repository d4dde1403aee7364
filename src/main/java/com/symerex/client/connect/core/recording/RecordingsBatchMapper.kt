/*
 * Turns a list of recordings into a stream of program content data. The list is split into chunks
 * of 100, each chunk is fetched through ProgramsByIdsFetcher, and each response is flattened into
 * its programs and mapped.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class RecordingsBatchMapper : Function<Any, Observable<Any>> {
    private val action: String?
    private val manager: GuideApiHolder

    constructor(manager: GuideApiHolder, action: String?) {
        this.manager = manager
        this.action = action
    }

    override fun apply(items: Any): Observable<Any> {
        val recordings = items as List<*>
        // Example: 250 recordings give chunks of 100, 100 and 50; flatMap may merge their
        // responses out of chunk order.
        return if (recordings.isNotEmpty()) {
            // Programs are requested in batches of 100
            Observable.fromIterable(recordings.chunked(100))
                    .flatMap { ProgramsByIdsFetcher<Any, Any>(manager, action).apply(it) as Observable<Any> }
                    .concatMap(ProgramsExtractor)
                    .map(ProgramDataMapper)
        } else {
            // An empty list completes at once without any fetch.
            Observable.empty<Any>()
        }
    }
}
