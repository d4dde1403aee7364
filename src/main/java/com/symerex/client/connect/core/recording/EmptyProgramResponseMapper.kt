package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramResponse

/**
 * Rx can't emit null, so an error is transformed into an empty response instead.
 */
object EmptyProgramResponseMapper : io.reactivex.rxjava3.functions.Function<Throwable, ProgramResponse> {
    /**
     * Every error, whatever its type, becomes an empty response, so callers cannot tell failure
     * from no data.
     */
    override fun apply(throwable: Throwable): ProgramResponse {
        return ProgramResponse()
    }
}
