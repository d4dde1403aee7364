package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.ProgramData
import ni.FunctionBase

object ProgramDataMapper: FunctionBase<Any?, Any?> {
    /**
     * The input must be a ProgramData, otherwise the cast throws a ClassCastException.
     */
    override fun apply(data: Any?): Any? {
        return ContentDataFactory.fromProgram((data as ProgramData))
    }
}
