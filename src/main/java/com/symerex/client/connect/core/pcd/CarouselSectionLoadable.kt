/*
 * Builds a carousel section from a REST carousel. At construction it keeps the content that has no
 * program data, is still airing or has catch-up enabled, and converts each kept item with the
 * current playback eligibility. load() then walks those items in order, replaces bare shared
 * references with their loaded details, and writes the resulting list back into items. When
 * filtering leaves nothing, load() fails instead.
 */
package com.symerex.client.connect.core.pcd

import hu.akarnokd.rxjava3.interop.RxJavaInterop
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ContentIdQuery
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import rx.Completable
import rx.Observable
import app.sections.Section

class CarouselSectionLoadable(val carousel: com.symerex.client.rest.data.Carousel) : Section {

    var title: String? = null

    var subtitle: String? = null

    /**
     * Evaluated once, when the object is built, so now and playableNow are sampled a single time
     * for all items; a later load() replaces this list rather than re-filtering.
     */
    var items: List<ContentData> = run {
        val now = TimeUtils.now()
        val playableNow = PlaybackEligibility.isVodPlayableAtCurrentLocation()
        // Programs that already ended are dropped unless catch-up is enabled for them
        carousel.contentList.map {
            // Example: a program whose end_time is before now and whose catch-up flag is false is
            // dropped, while content with null programData is always kept.
            if (it.programData == null || now < it.programData.end_time || (it.programData.is_catchup_enabled)) {
                ContentDataFactory.fromContent(it, playableNow)
            } else null
        }.filterNotNull()
    }

    override fun load(): Completable {

        return if (items.isNotEmpty()) {
            // concatMap keeps the original order and runs detail loads one after another; toList
            // gathers everything into one list, and doOnNext replaces items only after every load
            // has finished, so an error fails the Completable and leaves items as it was.
            Completable.fromObservable(Observable.from(items)
                    .map { it }
                    .concatMap {
                        // Shared references without assets or children need their details loaded
                        if ((it as ContentData).refType == "shared_ref"
                                && it.hintedAssetRefs.isNullOrEmpty()
                                && it.children.isNullOrEmpty()) {
                            val dataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                            // When the EPG manager has no DMA id, the query carries an empty one.
                            val obs = dataSource.load(ContentIdQuery(it.contentId, (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager.getDmaId().orEmpty(), false))
                            // Bridges the RxJava 3 result into the RxJava 1 stream and buffers its
                            // emissions under backpressure.
                            RxJavaInterop.toV1Observable(obs, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                        } else {
                            Observable.just(it)
                        }
                    }.toList()
                    .doOnNext { items = it })
        } else {
            // This error is raised both for an empty carousel and for a carousel whose items were
            // all filtered out at construction.
            Completable.error(RuntimeException("PCD carousel has no items. Possibly due to filtering"))
        }

    }

    override fun toString(): String {
        return "PCD Screen Carousel = ${carousel.name}"
    }

}
