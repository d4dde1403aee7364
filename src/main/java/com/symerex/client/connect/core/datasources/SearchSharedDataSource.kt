/*
 * Runs shared searches through the on-demand manager. It writes the page length and offset into
 * the query, then flattens the response with ContentListMapper, which also updates hasNext on this
 * source.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QueryParamStore

class SearchSharedDataSource :
    ContentDataSource<FullSearchQuery?>(ContentDataSource.Type.SEARCH_SHARED, FullSearchQuery::class.java) {

    override fun fetchPage(query: FullSearchQuery?): io.reactivex.rxjava3.core.Observable<ContentData> {
        val paramStore: QueryParamStore? = query
        // With a null query no parameters are set, and null params are passed to
        // searchDetailsShared.
        paramStore?.let { QueryParamStore.putDefault(it, "length", pageSize) }
        // The offset parameter receives pageIndex as it is, not pageIndex multiplied by pageSize.
        paramStore?.let { QueryParamStore.putIntParam(it, "offset", pageIndex) }
        return AppManager.mainController.getOnDemandManager().searchDetailsShared(paramStore?.params, pageIndex)
            .flatMap<ContentData>(ContentListMapper<Any?, Any?>(this) as io.reactivex.rxjava3.functions.Function<Any?, io.reactivex.rxjava3.core.Observable<ContentData>>) as io.reactivex.rxjava3.core.Observable<ContentData>
    }

    override fun isPageable(): Boolean {
        return false
    }
}
