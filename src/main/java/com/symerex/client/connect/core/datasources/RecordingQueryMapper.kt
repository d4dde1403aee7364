/*
 * Turns a ContentData into the request stream for related recommendations, storing the item on the
 * data source first.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.models.RelatedContentLoader
import com.symerex.client.util.StringUtils
import com.symerex.client.connect.core.util.ClientUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class RecordingQueryMapper(val dataSource: RelatedToRecentsDataSource, val query: IndexedValue) : Function<Any, Any> {

    override fun apply(v1: Any): Any {
        val content_data = v1 as ContentData
        // Stored before the request is built, so currentData changes even when the result below is
        // empty.
        dataSource.currentData = content_data

        val adTargetting = query.value

        val r = RelatedContentLoader().buildRecommendationRequest(content_data, false)
        if (r == null) {
            return Observable.empty<Any>()
        } else {
            // The query text is merged only when it has text and the query filter flag is on.
            if (StringUtils.hasText(adTargetting) && ClientUtils.isQueryFilterEnabled())
                r.parseQuery(adTargetting, false);
        }

        val handle = dataSource.remoteSource;

        return handle.load(r)
    }

}
