/*
 * Logs the HPT success event; its payload lambda calls the builder's hptSuccessInfo step and then
 * adds iteration_count as text, taken from the constructor argument.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.EventPayload
import com.symerex.client.connect.core.log.event.RetaEventEnum

class HPTSuccessEvent(
    private val iterationCount: Int
) : LogEvent(RetaEventEnum.HPT_SUCCESS_EVENT.eventName) {
    init {
        setRetaPayload {
            EventPayload.Builder(RetaEventEnum.HPT_SUCCESS_EVENT)
                .hptSuccessInfo()
                .put("iteration_count", iterationCount.toString())
                .buildRetaPayload()
        }
    }
}
