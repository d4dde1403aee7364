/*
 * Responds to the carousel pager selecting a page. It records the position on the presenter and
 * animates the shared background color from its current value to the new ad's color. It then tells
 * the transition manager which ad is visible and reports view events for it. Each intermediate
 * color is pushed to every listener of the row's ColorFader.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Handles logic and animations related to page changes, or carousel rotation.
 *
 */
class AdPageChangeListener(
    val row: AdCarouselRowPresenter,
    val carousel: AdCarouselRow
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        AdCarouselRowPresenter.logDebug("onPageSelected($position)")

        // An empty list returns before anything changes. Otherwise position must be within the ads
        // list, or the index lookup throws.
        if (carousel.ads.isEmpty()) {
            return
        }
        row.currentPosition = position
        val adItem = carousel.ads[position].also {
            AdCarouselRowPresenter.logDebug("On Ad Visible: $it")
        }

        val nextColor = adItem.backgroundColor
        val colorFader = carousel.colorController
        var fromColor = colorFader.currentColor

        // Starting from a running animator's current value avoids a color jump when pages change
        // mid-fade. Its listeners are removed before cancel, because cancel also ends the
        // animation and would otherwise run the old ColorSettleListener.
        val runningAnimator = colorFader.animator
        if (runningAnimator != null && runningAnimator.isRunning) {
            fromColor = runningAnimator.animatedValue as Int

            runningAnimator.removeAllListeners()
            runningAnimator.cancel()
        }

        ValueAnimator.ofObject(ArgbEvaluator(), fromColor, nextColor).apply {
            duration = COLOR_TRANSITION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val color = animation.animatedValue as Int
                colorFader.currentColor = color
                colorFader.listeners.forEach { it.onColorChanged(color) }
            }
            addListener(ColorSettleListener(colorFader, nextColor))
            start()

            // Stored so the next page selection can find and cancel this animator.
            colorFader.animator = this
        }

        // respond to ad changes
        row.transitionManager.onAdChanged(adItem)
        adItem.position = position

        // report the view events of the visible ad
        val reportedFirst = !adItem.isPreloaded
        row.adLogger.executeHPTViewEvents(adItem, reportedFirst)
    }

    companion object {
        private const val COLOR_TRANSITION_DURATION = 600L
    }
}
