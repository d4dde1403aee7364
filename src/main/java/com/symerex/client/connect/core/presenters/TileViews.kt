package com.symerex.client.connect.core.presenters

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Defines a common public API for tiles that can be implemented by any tile layout.
 */
interface TileViews {
    fun getRootView(): View
    fun getDurationText(): TextView
    fun getPosterImage(): SimpleDraweeView
    fun getTitleText(): TextView
    fun getSubtitleText(): TextView
    fun getDescriptionText(): TextView
}
