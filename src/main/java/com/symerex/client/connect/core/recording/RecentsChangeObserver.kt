package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.ProgramData

/**
 * Functions that should take place when a Recents change is observed:
 * 1. Maps a single [ProgramData] to [ContentData].
 * 2. Handles a failed subscription by reporting the error.
 */
class RecentsChangeObserver : io.reactivex.rxjava3.functions.Function<Any, Any>,
                              io.reactivex.rxjava3.functions.Consumer<Any> {

    /**
     * Two separate instances with identical behavior: one is used as a mapper, the other as an
     * error consumer.
     */
    companion object {
        // Maps a single ProgramData to ContentData.
        val RECENTS_MAPPER = RecentsChangeObserver()

        // Error handler for RxJava changes.
        val RECENTS_ERROR_HANDLER = RecentsChangeObserver()
    }

    /**
     * Throws ClassCastException if the item is not ProgramData.
     */
    override fun apply(t: Any): Any {
        return ContentDataFactory.fromProgram((t as ProgramData))
    }

    /**
     * The error itself is not logged, only the fixed message.
     */
    override fun accept(t: Any) {
        EventHub.getInstance().error("PCDCarouselRefresher", "Error while detecting change to Recents")

    }
}
