/*
 * Maps a ProgramResponse to an Optional that holds ContentData built from the first program, or to
 * None when StringUtils.isNotEmpty reports that the programs list is empty.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function

class FirstProgramMapper<T : Any, R : Any> : Function<T, R> {
    companion object {
        @JvmField
        val instance: FirstProgramMapper<Any, Any> = FirstProgramMapper()
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        // Any input that is not a ProgramResponse throws ClassCastException, even though the
        // shared instance is typed with Any.
        val response = t as ProgramResponse
        return (if (StringUtils.isNotEmpty(response.programs)) Optional.Some(ContentDataFactory.fromProgram(response.programs.get(0))) else Optional.None) as R
    }
}
