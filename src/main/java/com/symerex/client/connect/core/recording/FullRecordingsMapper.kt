package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Takes the full program records out of a program details response; none gives an empty list.
 */
class FullRecordingsMapper : Function<ProgramResponse, List<ProgramData>> {
    override fun apply(response: ProgramResponse): List<ProgramData> = response.programs.orEmpty()

    companion object {
        @JvmField
        val INSTANCE = FullRecordingsMapper()
    }
}
