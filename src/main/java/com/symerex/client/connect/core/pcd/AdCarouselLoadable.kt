/*
 * Turns an ad carousel into PCDCarouselData synchronously inside load(). It gathers each content
 * item's advertisement, reads the refresh rate and cache age from the carousel, and stores the
 * result in loadedSection, which toSectionModel later returns for this section.
 */
package com.symerex.client.connect.core.pcd

import app.sections.Section
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.Carousel
import rx.Completable
import rx.internal.util.ScalarSynchronousObservable
import java.util.ArrayList

class AdCarouselLoadable(val carousel: Carousel) : Section {

    /**
     * Both sectionKey and contentType must be set before load(), because load() asserts them
     * non-null with !!.
     */
    var sectionKey: String? = null
    var contentType: String? = null

    var loadedSection: PCDCarouselData? = null

    override fun load(): Completable {
        val adCarousel: Carousel = carousel
        val ads: MutableList<Advertisement> = ArrayList<Advertisement>()
        for (content in adCarousel.contentList) {
            val advertisement = content.advertisement
            if (advertisement != null) {
                ads.add(advertisement)
            }
        }

        // A missing adRefreshRate gives 0, and "30" gives 30. A non-numeric value throws
        // NumberFormatException from load() itself rather than through the returned Completable.
        val refreshRate = adCarousel.metadata.get("adRefreshRate")
        val refreshInterval: Int =
            if (refreshRate != null) refreshRate.toInt() else 0
        val cacheMaxAge: Int = adCarousel.cacheMaxAge ?: 0
        loadedSection = PCDCarouselData(
            PCDConstants.PCDContentType.ADVERTISEMENT,
            sectionKey!!,
            contentType!!,
            adCarousel.name,
            adCarousel.path,
            adDataList = ads,
            cacheMaxAge = cacheMaxAge,
            adRefreshRate = refreshInterval
        )

        return Completable.complete()
    }
}
