/*
 * Error handler for the filter stream. apply logs a filter-loading failure and returns an empty
 * Observable, so a failing filter request adds nothing instead of ending the combined stream;
 * accept ignores the error.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class CarouselErrorHandler : Consumer<Throwable>, Function<Throwable, Any> {

    override fun accept(throwable: Throwable) {
        // Do nothing
    }

    override fun apply(throwable: Throwable): Any {
        EventHub.getInstance()
            .error("CarouselModuleModel", "Exception while loading filter " + throwable.message)
        return ObservableEmpty.INSTANCE
    }

    /**
     * The two instances are separate objects with identical behaviour.
     */
    companion object {
        val ERROR_LOGGER: CarouselErrorHandler = CarouselErrorHandler()
        val EMPTY_ERROR_HANDLER: CarouselErrorHandler = CarouselErrorHandler()
    }
}
