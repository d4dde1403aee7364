/*
 * Converts a REST carousel into advertisement carousel data. It keeps only the entries that carry
 * an advertisement and reads the ad refresh rate from metadata and the cache max age from the
 * carousel. Both values default to -1 when absent, and an empty string is passed as the third
 * constructor argument.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDConstants
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function

class CarouselAdConverter(private val dependencies: HptDependencies) : Function<Carousel, PCDCarouselData> {

    /** Turns an ad carousel into carousel data holding its advertisements. */
    override fun apply(input: Carousel): PCDCarouselData {
        val type = PCDConstants.PCDContentType.ADVERTISEMENT
        // The id is the name followed directly by the path: name "Top" and path "/ads" give
        // "Top/ads".
        val id = input.name + input.path
        val name = input.name
        val title = if (StringUtils.isNotEmpty(name)) name else ""
        val path = input.path
        val carouselPath = if (StringUtils.isNotEmpty(path)) path else ""

        val ads = ArrayList<Advertisement>()
        // Entries without an advertisement are dropped, so the ad list can be shorter than the
        // content list, or empty.
        if (!StringUtils.isEmpty(input.contentList)) {
            for (content in input.contentList) {
                val advertisement = content.advertisement
                if (advertisement != null) {
                    ads.add(advertisement)
                }
            }
        }

        var refreshRate = -1
        if (!StringUtils.isEmpty(input.metadata)) {
            // The value must be a String holding a decimal integer. "30" gives 30, while a
            // non-numeric string makes toInt throw NumberFormatException and a non-String value
            // fails the cast; either way the whole conversion fails.
            val rate = input.metadata["adRefreshRate"] as String?
            if (rate != null) {
                refreshRate = rate.toInt()
            }
        }

        // -1 means no cache max age was given.
        var cacheMaxAge = -1
        val maxAge = input.cacheMaxAge
        if (maxAge != null) {
            cacheMaxAge = maxAge
        }

        return PCDCarouselData(
            type, id, "", title, carouselPath, adDataList = ads,
            cacheMaxAge = cacheMaxAge, adRefreshRate = refreshRate
        )
    }
}
