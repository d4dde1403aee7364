/*
 * Error handler for the screen carousel stream. apply logs the failure and returns an error
 * Observable carrying the same throwable, so the error still reaches the subscriber after logging.
 * accept only logs the message.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class CarouselLoadErrorHandler : Consumer<Throwable>, Function<Throwable, Any> {

    override fun accept(throwable: Throwable) {
        EventHub.getInstance().error("i", "Error while hiding LoadingFragment {}", throwable.message)
    }

    override fun apply(throwable: Throwable): Any {
        EventHub.getInstance()
            .error("CarouselModuleModel", "Exception while loading carousel " + throwable.message)
        return Observable.error<PCDCarouselData>(throwable)
    }

    companion object {

        /**
         * Both instances behave the same.
         */
        val ERROR_LOGGER = CarouselLoadErrorHandler()
        val ERROR_FALLBACK = CarouselLoadErrorHandler()
    }
}
