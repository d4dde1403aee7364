/*
 * Handles each carousel page the fetcher receives. It advances the data source's offset and
 * decides whether another page exists. For rows whose metadata flags isLiveNowRow, it drops items
 * before passing the carousel to the emitter. It writes offset and hasNext directly on the shared
 * CarouselDataSource.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl

class CarouselPageConsumer(
    @JvmField val loader: CarouselDataSource,
    @JvmField val requestData: ContentQuery,
    @JvmField val emitter: io.reactivex.rxjava3.core.Emitter<Carousel>
) : io.reactivex.rxjava3.functions.Consumer<Carousel> {

    override fun accept(carousel: Carousel) {
        // The offset moves first, so the checks below compare against the end of this page.
        loader.offset += loader.pageSize
        // Example: with totalCount "45" and pageSize 20, the first page gives offset 20 and 45 >
        // 20 is true, while the third page gives offset 60 and hasNext is false. Without a total,
        // only a full page suggests that more follow. A short or empty page ends paging.
        loader.hasNext = if (carousel.totalCount.isNotEmpty()) {
            carousel.totalCount.toInt() > loader.offset
        } else {
            carousel.contentList.isNotEmpty() && carousel.contentList.size == loader.pageSize
        }

        // Kotlin's String?.toBoolean is true only for "true" (ignoring case), so a missing key or
        // any other value leaves the row unfiltered.
        val isLiveNowRow = (carousel.metadata.get("isLiveNowRow") as String?).toBoolean()

        if (isLiveNowRow) {
            EventHub.getInstance().info("PCDCarouselLoader", "isLiveNowRow enabled for " + requestData.query)
            // Items for which fromContent returns null are dropped and non-program items are kept.
            // The carousel's list is replaced, so the emitted object carries the filtered list.
            carousel.contentList = carousel.contentList.filter { content ->
                val contentData = ContentDataFactory.fromContent(content, true)
                // programs stay only while live and on a channel known to the EPG
                contentData != null && !(contentData.dataType == ContentData.Type.PROGRAM && (!contentData.isLiveProgram
                        || !StringUtils.hasAny(
                    arrayOf<EpgChannel?>(
                        (AppManager.getDependencyProvider() as ConnectComponentImpl).getEpgManager()
                            .getChannelById(contentData.channelId)
                    )
                )))
            }
            EventHub.getInstance().info("PCDCarouselLoader", "Filtered content data for " + carousel.name)
            emitter.onNext(carousel)
        } else {
            emitter.onNext(carousel)
        }

    }
}
