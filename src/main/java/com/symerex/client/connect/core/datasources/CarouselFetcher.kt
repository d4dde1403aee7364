/*
 * Runs the blocking carousel request when the Observable built by CarouselDataSource is
 * subscribed. Each carousel returned by loadCarousel is handed, on the subscribing thread, to a
 * CarouselPageConsumer, which updates paging state and re-emits it. Completion or any throwable is
 * then logged and passed on to the emitter.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Carousel

class CarouselFetcher(
    @JvmField val owner: CarouselDataSource,
    @JvmField val token: String,
    @JvmField val requestData: ContentQuery,
    @JvmField val deviceId: String?
) : io.reactivex.rxjava3.core.ObservableOnSubscribe<Carousel> {

    override fun subscribe(emitter: io.reactivex.rxjava3.core.ObservableEmitter<Carousel>) {
        try {
            // blockingForEach blocks until the stream finishes, so onComplete below runs only
            // after every carousel has gone through the consumer.
            owner.requestHelper.loadCarousel(
                token,
                requestData.query,
                deviceId,
                requestData.params
            ).blockingForEach(CarouselPageConsumer(owner, requestData, emitter))
            emitter.onComplete()
            EventHub.getInstance().info("PCDCarouselLoader", "PCD Carousel Pagination Complete")
        } catch (e1: Throwable) {
            EventHub.getInstance().error(
                "PCDCarouselLoader",
                "Error while loading Carousel {}",
                requestData.query
            )
            emitter.onError(e1)
        }
    }
}
