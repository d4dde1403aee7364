/*
 * Sits between PlayerEventListener and the helper's outside listener, and each call is
 * debug-logged and forwarded. Load, start and end also report an HPT playback action with the ad
 * duration. Start and end also set the helper's last event type.
 */
package com.symerex.client.connect.tv.hpt.playback

import android.util.Base64
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.symerex.client.connect.core.log.EventHub

class SimpleAdListener(private val helper: AdPlaybackHelper) : AdPlaybackHelper.AdPlaybackListener
{
    override fun onAdLoaded() {
        logListenerEvent("onAdLoadedForPlayBack()")
        helper.logAdEvent("LOADED", "", helper.adDuration)
        helper.listener?.onAdLoaded()
    }

    override fun onAdError(isPreloading: Boolean) {
        logListenerEvent("onAdPlayBackError(isPreloading=$isPreloading)")
        helper.listener?.onAdError(isPreloading)
    }

    override fun onAdEnded() {
        logListenerEvent("onAdPlayBackEnded()")
        helper.lastEventType = AdEvent.AdEventType.COMPLETED
        helper.statusMessage = ""
        helper.logAdEvent("ENDED", "", helper.adDuration)
        helper.listener?.onAdEnded()
    }

    // The performance timer is ended, labelled and reported once, then cleared, so a later start
    // finds it null and the null-safe calls skip it. Base64.DEFAULT breaks long output into lines.
    // With neither a line item nor a companion video, the category reads "lineItemId:NA
    // \n\nvast_url:NA".
    override fun onAdStarted() {
        logListenerEvent("onAdPlaybackStarted()")
        logListenerEvent("Record end time for performance event")
        helper.performanceTimer?.recordEnd()
        helper.pendingEventType = null
        helper.lastEventType = AdEvent.AdEventType.STARTED
        helper.statusMessage = ""
        helper.listener?.onAdStarted()
        helper.logAdEvent("STARTED", "", helper.adDuration)
        val lineItemId = helper.currentAdItem?.lineItemId
        val vastData = helper.currentAdItem?.adData?.companionVideo?.let {
            Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
        }
        val category = "lineItemId:${lineItemId ?: "NA"} \n\nvast_url:${vastData ?: "NA"}"
        helper.performanceTimer?.category = category
        helper.performanceTimer?.report()
        helper.performanceTimer = null
    }

    private fun logListenerEvent(message: String) {
        EventHub.getInstance().debug("SimpleAdListener", "${helper.logTag} :: $message")
    }
}
