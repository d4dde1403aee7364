/*
 * Flattens a ProgramResponse into an Observable that emits each of its programs in iteration
 * order, typed as Any so it can serve as an Rx mapping function.
 */
package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.Observable
import com.symerex.client.rest.data.ProgramResponse

object ProgramsMapper : Function<ProgramResponse, Any> {
    @Throws(Throwable::class)
    override fun apply(response: ProgramResponse): Any {
        return Observable.fromIterable(response.programs)
    }
}
