package com.symerex.client.connect.tv.hpt.util

import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.hpt.ui.AdItem
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Fresco subscriber for a hero ad's title/logo image prefetch.
 *
 * Fires when the image pipeline resolves the prefetch (success) or gives up (failure). On failure
 * the ad title is logged and the item's `hasTracked` flag is cleared before the emitter is
 * notified.
 */
class TitleImagePrefetchSubscriber(
    private val titleItem: AdItem,
    private val emitter: SingleEmitter<AdItem>
) : BaseDataSubscriber<Void>() {

    /**
     * hasTracked records whether the title image loaded. AdItemMerger copies it onto the hero
     * item.
     */
    override fun onNewResultImpl(dataSource: DataSource<Void>) {
        val title = titleItem
        title.hasTracked = true
        emitter.onSuccess(title)
    }

    /**
     * Like success, failure completes through onSuccess so the merge with the hero still happens.
     * Only the flag differs.
     */
    override fun onFailureImpl(dataSource: DataSource<Void>) {
        val title = titleItem
        EventHub.getInstance().debug(
            "AdImagePrefetcher",
            "Failed to prefetch title image.." + title.title
        )
        title.hasTracked = false
        emitter.onSuccess(title)
    }
}
