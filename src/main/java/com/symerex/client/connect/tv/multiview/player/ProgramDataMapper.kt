/*
 * Converts fetched ProgramData into ContentData for downstream consumers; any other input type
 * fails with ClassCastException.
 */
package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Function

object ProgramDataMapper: Function<Any, Any> {
    override fun apply(data: Any): Any {
        return ContentDataFactory.fromProgram((data as ProgramData))
    }
}
