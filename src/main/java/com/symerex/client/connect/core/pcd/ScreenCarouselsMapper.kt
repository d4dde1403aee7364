/*
 * Flattens a Screen into its carousels, and a null list gives none. accept only logs the
 * throwable. Both companion instances behave the same.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Screen
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class ScreenCarouselsMapper : Consumer<Throwable>,
    Function<Screen, Iterable<Carousel>> {

    override fun accept(throwable: Throwable) {
        EventHub.getInstance().error(
            "RecordingsRefreshPolicyHandler",
            "Refresh failed with error: $throwable"
        )
    }

    override fun apply(screen: Screen): Iterable<Carousel> {
        // The empty list lets a screen with no carousels produce nothing here, so the empty-screen
        // fallback in getScreen applies.
        return screen.carousels ?: listOf()
    }

    companion object {
        val ERROR_LOGGER = ScreenCarouselsMapper()
        val EMPTY_CAROUSELS_HANDLER = ScreenCarouselsMapper()
    }
}
