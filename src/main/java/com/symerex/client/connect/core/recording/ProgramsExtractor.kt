/*
 * Flattens one ProgramResponse into an Observable that emits its programs in list order, for use
 * as a concatMap step.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ProgramsExtractor : Function<Any, Observable<Any>> {
    override fun apply(resp: Any): Observable<Any> =
        Observable.fromIterable((resp as ProgramResponse).programs)
}
