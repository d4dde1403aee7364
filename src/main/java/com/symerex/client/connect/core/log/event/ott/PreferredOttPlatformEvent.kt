/*
 * Carries the user's preferred streaming apps to the event log as two strings.
 */
package com.symerex.client.connect.core.log.event.ott

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the user changes the preferred streaming apps.
 */
class PreferredOttPlatformEvent(selectedProviderList: String, selectedExternalProviderList: String) :
    LogEvent(RetaEventEnum.SELECTED_OTT_PLATFORM.eventName) {
    init {
        // Both strings go to the payload as given and in this order.
        setRetaPayload(PreferredOttPlatformPayload(selectedProviderList, selectedExternalProviderList))
    }
}
