/*
 * Drives one carousel ad's view through its video playback. When the video starts, it fades out
 * the holder's fade controller and tints the holder black. When the video ends, or fails with no
 * retry, it calls the holder's fadeInAndTint with a callback that reports completion to
 * AdItemController.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.graphics.Color
import com.symerex.client.connect.tv.hpt.playback.AdPlaybackHelper

class AdItemPlaybackListener(private val adItem: AdItem,
                             private val adViewHolder: AdCarouselAdapter.AdViewHolder,
                             private val controller: AdItemController) : AdPlaybackHelper.AdPlaybackListener {
    override fun onAdEnded() {
        controller.logMessage("onAdPlaybackEnded()")
        adViewHolder.fadeInAndTint { AdItemController.handleAdPlaybackCompleted(controller) }
    }

    override fun onAdStarted() {
        val transitionManager = controller.transitionManager
        // Without a transition manager there is no current ad to compare, so the fade and tint
        // always run.
        if (transitionManager != null) {
            // A stale ad is logged and ignored; only the current ad gets the fade-out and black
            // tint below.
            if (adItem != transitionManager.currentAd) {
                AdCarouselTransitionManager.log("Ad not current item. Ignore onAdPlaybackStarted().")
                return
            } else {
                AdCarouselTransitionManager.log("OnAdPlaybackStarted")
            }
        }
        adViewHolder.fadeController.animateTo(null, false)
        AdCarouselAdapter.applyTint(adViewHolder.bindingAdapter as AdCarouselAdapter, adViewHolder, Color.BLACK)
    }

    override fun onAdError(willRetry: Boolean) {
        // A retried error leaves the view untouched; only a final one ends the ad the same way
        // onAdEnded does.
        if (!willRetry) {
            adViewHolder.fadeInAndTint { AdItemController.handleAdPlaybackCompleted(controller) }
        }
    }

    override fun onAdLoaded() {
        //Not currently used
    }
}
