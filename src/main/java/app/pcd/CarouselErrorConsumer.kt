/*
 * Logs a failed carousel load to the event hub with the carousel's title and the error's localized
 * message; the carousel itself is left unchanged.
 */
package app.pcd

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDCarouselData
import io.reactivex.rxjava3.functions.Consumer

internal class CarouselErrorConsumer<T> constructor(private val carousel: PCDCarouselData) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        EventHub.getInstance()
            .error(
                "PCDCarouselRefresher",
                "Error while loading data for Carousel:- {}, error:- {}",
                carousel.title,
                e.localizedMessage
            )
    }
}
