/*
 * Stateless RxJava map step that turns each ProgramData item into content data through
 * ContentDataFactory; any other item type fails the cast.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Function

object ProgramDataMapper : Function<Any, Any> {
    override fun apply(item: Any): Any = ContentDataFactory.fromProgram(item as ProgramData)
}
