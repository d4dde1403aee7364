package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow

/**
 * Hands ad rows to the menu. A row fetched while the carousel is on screen is kept in
 * [cachedRow] until the pager finishes its rotation cycle.
 */
class AdsPresenter(val adDataModel: AdDataModel, val listener: Listener) {

    interface Listener {
        fun onAdRowSharingContextAvailable(row: AdCarouselRow?, scheduleFocus: Boolean)
    }

    var cachedRow: AdCarouselRow? = null

    fun getDefault(row: AdCarouselRow) {
        cachedRow = row
    }

    companion object {
        const val TAG = "AdsPresenter"
    }
}
