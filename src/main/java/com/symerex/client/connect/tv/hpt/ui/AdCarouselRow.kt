package com.symerex.client.connect.tv.hpt.ui

import androidx.leanback.widget.Row

/**
 * The HPT ad carousel as one leanback row: its ads, and the colour and expansion state the
 * bound presenter and pager share.
 */
class AdCarouselRow(val ads: List<AdItem>) : Row() {
    val colorController = ColorFader()
    val expansionController = ExpansionController()
}
