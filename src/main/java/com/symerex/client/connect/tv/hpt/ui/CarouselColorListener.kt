/*
 * Forwards each color change from the shared ColorFader to applyTint for one view holder.
 */
package com.symerex.client.connect.tv.hpt.ui

class CarouselColorListener(private val carousel: AdCarouselAdapter, private val holder: AdCarouselAdapter.AdViewHolder) : ColorFader.ColorListener {
    override fun onColorChanged(color: Int) {
        AdCarouselAdapter.applyTint(carousel, holder, color)
    }
}
