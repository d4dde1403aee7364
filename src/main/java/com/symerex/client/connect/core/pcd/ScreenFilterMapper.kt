/*
 * Joins three sources for the filtered screen, in this order: loaded filters, the screen's first
 * carousel, then the shared screen stream. Filters load on io; their errors become empty, and only
 * items accepted by AnalyticsTracker.filterTransform pass. The first carousel is re-emitted only
 * when its title is non-empty.
 */
package com.symerex.client.connect.core.pcd

import analytics.AnalyticsTracker
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class ScreenFilterMapper(
    private val model: CarouselModuleModel,
    private val filterParams: LinkedHashMap<String, String>,
    private val screenObservable: Observable<PCDCarouselData>
) : Function<PCDCarouselData, Any> {

    override fun apply(carousel: PCDCarouselData): Any {
        val filterObservable =
            ObservableFilter(
                model.filterLoader.loadFilters(model.screenConfigPath, filterParams)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(CarouselErrorHandler.ERROR_LOGGER as Function<Throwable, Observable<PCDCarouselData>>),
                AnalyticsTracker.filterTransform
            )
        val sectionObservable =
            if (carousel.title.length > 0) Observable.just<PCDCarouselData>(carousel) else ObservableEmpty.INSTANCE
        // concatMapEager subscribes to all three sources at once but emits their items strictly in
        // list order.
        return Observable.fromIterable(listOf(filterObservable, sectionObservable, screenObservable))
            .concatMapEager({ it }, Flowable.bufferSize(), Flowable.bufferSize())
    }
}
