/*
 * Decides whether the carousel actually moves on when the transition manager requests a rotation.
 * It measures how much of the row's height is on screen. It scrolls to the next page only when
 * that share exceeds a percentage read from client config.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.graphics.Rect
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils

class AutoRotateChecker(
    val holder: AdCarouselRowPresenter.AdCarouselViewHolder,
    val presenter: AdCarouselRowPresenter
) : AdCarouselTransitionManager.CompletionListener {
    override fun onRotateRequested() {
        val transitionManager = presenter.transitionManager
        val viewForVisibleHeightandWidth = holder.rootView
        var visibleHeight = 0
        if (viewForVisibleHeightandWidth != null) {
            val r = Rect()
            // getGlobalVisibleRect returns false when the view is fully clipped, leaving
            // visibleHeight at 0 and so disabling rotation.
            if (viewForVisibleHeightandWidth.getGlobalVisibleRect(r)) {
                visibleHeight = r.height()
            }

        } else {
            AdCarouselRowPresenter.logDebug("View is null, unable to get Visible Height of the View")
        }

        val viewHeight = viewForVisibleHeightandWidth?.height ?: 0


        if (viewHeight == 0) {
            AdCarouselRowPresenter.logDebug("View height is zero, unable to get Visible Height of the View")
        }
        var viewVisibleHeightpercentageConversion = 0f
        if (visibleHeight > 0 && viewHeight > 0) {
            // For example, 540 visible pixels of a 720-pixel row gives 75.
            val percentage = (visibleHeight / viewHeight.toFloat()) * 100
            try {
                AdCarouselRowPresenter.logDebug("visibleHeight :$visibleHeight, viewHeight $viewHeight, percentage $percentage")
                viewVisibleHeightpercentageConversion = percentage
            } catch (e: Exception) {
                AdCarouselRowPresenter.logDebug("Exception calculating View Height %:${e.printStackTrace()}")
            }
        }

        val value = AppManager.component.clientConfig.getInt("hpt_auto_rotate_if_visible_percent")
        // A missing config value means no scroll. With a threshold of 50, 75 percent scrolls and
        // 40 percent does not. With several ads, no new timers are then set until a page change or
        // focus change.
        if (value != null && viewVisibleHeightpercentageConversion > value) {
            // Rotate if View Hight is in viewport is > percentage received from client config.
            holder.viewPager.scrollToNext()
        }
        // This runs whether or not the visibility check allowed a scroll.
        holder.row?.let {
            // a single ad never changes page, so restart its dwell tasks here
            if (it.ads.size == 1) transitionManager.onAdChanged(it.ads[0])
        }

    }
}
