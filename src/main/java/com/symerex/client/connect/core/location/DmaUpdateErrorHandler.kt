/*
 * Logs a failed DMA update at error level, with the error's string form, under
 * LocationDetectionManager's tag.
 */
package com.symerex.client.connect.core.location

import com.symerex.client.connect.core.log.EventHub

internal object DmaUpdateErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        EventHub.instance.error(
            LocationDetectionManager.TAG,
            "Failed to update dma on location update: " + error.toString(),
        )
    }
}
