/*
 * Filters a list of ChannelInfo in an RxJava map step. When favoritesOnly is set, it keeps only
 * channels whose ids are favourites. When entitledOnly is set, it then keeps only channels that
 * ContentPurchaseChecker reports as purchasable. With both flags off, the same input list object
 * is returned.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import app.connect.component.ConnectComponentImpl
import app.purchase.ContentPurchaseChecker

class ChannelFilter<T, R>(
    private val favoritesOnly: Boolean,
    filterSettings: EpgWithFilterSettings,
    private val entitledOnly: Boolean
) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(o: Any): Any {
        var list = o as List<ChannelInfo>
        if (favoritesOnly) {
            val favoritesManager = AppManager.component.favoritesManager
            val favoriteIds = favoritesManager.getFavoriteChannelIds()
            // Each filter builds a new list, so the incoming list is never modified.
            list = list.filter { channelList: ChannelInfo -> favoriteIds.contains(channelList.channelId) }
        }
        if (entitledOnly) {
            list = list.filter { channelList: ChannelInfo? ->
                ContentPurchaseChecker.isPurchasable(
                    ContentDataFactory.fromChannel(
                        channelList!!.channel
                    )
                )
            }
        }
        return list
    }
}
