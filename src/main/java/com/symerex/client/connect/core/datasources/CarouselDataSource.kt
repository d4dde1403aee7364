/*
 * Builds one page of carousel content for a paged list. fetchPage fills the query's parameters
 * with a page length and the current offset, then wraps a CarouselFetcher in an Observable and
 * maps each emitted carousel to ContentData through CarouselMappers.TO_CONTENT. The offset field
 * is shared with CarouselPageConsumer, which moves it forward by pageSize after each carousel
 * arrives and also sets hasNext. Pages must therefore be fetched one after another so that each
 * request asks for the next slice.
 */
package com.symerex.client.connect.core.datasources

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.PlaceholderResolver
import app.connect.component.ConnectComponentImpl
import app.connect.component.DependencyProvider
import app.flags.FeatureOverrides
import handlers.StreamHandlers
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate
import io.reactivex.rxjava3.internal.operators.observable.ObservableFlatMap
import app.search2.SearchHistoryRepository

class CarouselDataSource : ContentDataSource<ContentQuery>(ContentDataSource.Type.CAROUSEL, ContentQuery::class.java) {

    @JvmField
    var offset = 0

    @JvmField
    val requestHelper = SearchHistoryRepository()

    @JvmField
    val dependencies: DependencyProvider = AppManager.getDependencyProvider()


    override fun isPageable(): Boolean = true

    override fun fetchPage(requestData: ContentQuery): io.reactivex.rxjava3.core.Observable<ContentData> {
        val query = requestData as ContentQuery
        // The !! throws a NullPointerException when the auth controller has no token, so fetchPage
        // fails before any request is built.
        val token = (dependencies as ConnectComponentImpl).getAuthController().getToken()!!
        val publicIp = ClientUtils.publicIp
        val params = query.params
        PlaceholderResolver.resolvePlaceholders(params)
        // A "length" already present in the query wins over pageSize. For example, with pageSize
        // 20 the value "20" is written only when the key is absent.
        if (!params.containsKey("length")) {
            params.put("length", pageSize.toString())
        }
        // The offset is written on every call, so the same query object always carries the latest
        // position.
        params.put("offset", offset.toString())
        FeatureOverrides.requireKey(R.string.pref_pcd_is_beta_enabled)
        val create = ObservableCreate(
            CarouselFetcher(
                this,
                token,
                query,
                publicIp
            )
        )
        // The flat-map stage runs with unbounded concurrency and without delaying errors, and its
        // output is then mapped again into ContentData items.
        return ObservableFlatMap(create, StreamHandlers.DEFAULT, false, java.lang.Integer.MAX_VALUE, io.reactivex.rxjava3.core.Flowable.bufferSize()).flatMap(CarouselMappers.TO_CONTENT)
    }
}
