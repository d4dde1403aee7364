/*
 * Combines two prefetch results by returning the item given to the constructor, with only its
 * hasTracked flag copied from the second result.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.ui.AdItem
import io.reactivex.rxjava3.functions.BiFunction

class AdItemMerger(private val heroItem: AdItem) : BiFunction<AdItem, AdItem, AdItem> {

    override fun apply(hero: AdItem, titleResult: AdItem): AdItem {
        val imageTracked = titleResult.hasTracked
        heroItem.hasTracked = imageTracked
        return heroItem
    }
}
