/*
 * Supplies the data request for a "See All" child module screen. createDataSource first resolves
 * one from the intent's section id and search query. When that yields null, it takes the shared
 * cached aggregator tiles and resets the cache to an empty list. It then wraps those tiles in
 * CuratedListDataSource, which emits them as a single, non-pageable page.
 */
package com.symerex.client.connect.mobile.modules.featured

import modules.BaseModuleChildActivity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.profile.DispatchRunnable
import com.symerex.client.util.StringUtils
import guide.RequestHolder
import app.aggregator.AggregatorTileRepository
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach
import app.feed.ContentFeedResolver
import io.reactivex.rxjava3.core.Observable
import java.util.Collections

open class ModuleChildActivity : BaseModuleChildActivity() {
    final override fun createDataSource(path: String?): RequestHolder? {
        val intent = getIntent()
        val stringExtra = intent.getStringExtra("module_section_id")
        val stringExtra2 = intent.getStringExtra("fullSearchQuery")

        var requestHolder = ContentFeedResolver.resolveUri(stringExtra, stringExtra2)
        if (requestHolder == null) {
            // Fall back to the cached child module data, which is consumed once
            val tileCache = AggregatorTileRepository.cachedTiles
            // If this check fails, requestHolder stays null and the method returns null.
            if (StringUtils.isNotEmpty(tileCache)) {
                val emptyList1: List<ContentData> = Collections.emptyList()
                // The local tileCache still references the old list, so resetting the shared field
                // does not affect the items handed to the data source.
                AggregatorTileRepository.cachedTiles = emptyList1
                requestHolder = RequestHolder(CuratedListDataSource(tileCache!!))
            }
        }
        return requestHolder
    }

    final override fun getScreenName(): String {
        return "See All"
    }

    class CuratedListDataSource(val mItems: List<ContentData>) :
        ContentDataSource<Any>(ContentDataSource.Type.CURATED_AGGREGATOR_LIST, null) {

        override fun isPageable(): Boolean = false

        /**
         * startingWithValue is ignored; every call emits all of mItems in order and then
         * completes.
         */
        override fun fetchPage(startingWithValue: Any?): Observable<ContentData> {
            val source = Observable.fromIterable(mItems)
            val onTerminate = DispatchRunnable(this, 3)
            val emptyAction = Functions.emptyConsumer<Any>()
            // Arguments are source, onNext, onError, onComplete and after-terminate, so
            // DispatchRunnable(this, 3) runs only when the items complete, not on error.
            return ObservableDoOnEach(source, emptyAction, emptyAction, onTerminate, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
        }
    }
}
