/*
 * Runs when half of an ad's dwell time elapses; if the carousel is focused and not already
 * expanded or expanding, it expands the ad and then notifies the collapse listener.
 */
package com.symerex.client.connect.tv.hpt.ui

internal class HalfDwellTask(private val manager: AdCarouselTransitionManager, private val adItem: AdItem) : () -> Unit {
    
    override fun invoke() {
        AdCarouselTransitionManager.log("onHalfDwellTimeElapsed")
        
        val business = manager.expansionController
        val alreadyExpanded = business != null && business.isExpandedOrExpanding2
        if (manager.focused && !alreadyExpanded) {
            AdCarouselTransitionManager.log("Expand Ad Carousel")
            manager.expansionController?.expandAd()
            
            manager.collapseListener?.onCollapse()
        }
    }
}
