/*
 * Rx mapper that converts each search hit into ContentData by passing its result's program to
 * ContentDataFactory.fromProgram.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.SearchHitDetails

object SearchHitProgramMapper : io.reactivex.rxjava3.functions.Function<SearchHitDetails, ContentData> {
    override fun apply(searchHitDetails: SearchHitDetails): ContentData {
        return ContentDataFactory.fromProgram(searchHitDetails.result.program)
    }
}
