package com.symerex.client.connect.core.log.event.screen

import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.RetaEventEnum

/**
 * Sent when the user launches another app from a screen of this one.
 */
class ThirdPartyAppLaunchClickEvent(screenName: String, packageId: String, displayName: String) :
    LogEvent(RetaEventEnum.THIRD_PARTY_APP_LAUNCH_CLICK.eventName) {
    init {
        setRetaPayload(ThirdPartyAppLaunchClickPayload(screenName, packageId, displayName))
    }
}
