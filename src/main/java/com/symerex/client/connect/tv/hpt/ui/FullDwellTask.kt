/*
 * Runs when an ad's full dwell time elapses and either starts the ad's companion video or rotates
 * to the next ad.
 */
package com.symerex.client.connect.tv.hpt.ui

import com.symerex.client.util.StringUtils

internal class FullDwellTask(private val manager: AdCarouselTransitionManager, private val adItem: AdItem) : () -> Unit {

    override fun invoke() {
        AdCarouselTransitionManager.log("onFullDwellTimeElapsed")
        val adData = adItem.adData
        if (manager.focused && StringUtils.isNotEmpty(adData.companionVideo)) {
            AdCarouselTransitionManager.log("Start Ad Playback")
            manager.playbackListener?.let {
                // A true result returns here, so no rotation is requested; a false result, a
                // missing listener, no focus or no companion video all fall through to rotation.
                if (it.transitionToAdVideo()) {
                    return
                }
            }
        }
        AdCarouselTransitionManager.log("No Ad Video.")
        AdCarouselTransitionManager.log("Rotate to next Ad")
        manager.cancelScheduledTasks()
        manager.completionListener?.onRotateRequested()
    }
}
