/*
 * Holds the logger, a per-instance batch id and the loaded ad list that the image prefetch
 * callbacks share. It also turns a measured image size into a performance task report.
 * reportImageSize builds a multi-line category string from the size, batch id, line item id and
 * Base64-encoded URL, stores it on the task and only then reports it.
 */
package com.symerex.client.connect.tv.hpt.util

import android.util.Base64
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.rest.data.Advertisement
import performance.PerformanceTask
import java.text.DecimalFormat
import kotlin.random.Random

/**
 * State shared by the ad image prefetch callbacks: the [AdEventLogger], a random batch id and
 * the list of loaded advertisements. Also reports the size of each prefetched hero image.
 */
class AdImagePrefetcher(val adLogger: AdEventLogger) {
    /**
     * lateinit, so reading it before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadedAdsList: List<Advertisement>
    /**
     * Drawn once per instance from 1 up to Long.MAX_VALUE minus one, so it is always positive and
     * every report from one prefetcher carries the same value.
     */
    val batchId: String = Random.nextLong(1L, Long.MAX_VALUE).toString()

    companion object {
        @JvmStatic
        fun reportImageSize(
            prefetcher: AdImagePrefetcher,
            imageAd: PerformanceTask,
            imageUrl: String,
            imSize: Long,
            lineItemId: String?
        ) {
            // Base64.DEFAULT inserts line breaks into the encoded text.
            val encodedUrl =
                Base64.encodeToString(imageUrl.toByteArray(), Base64.DEFAULT)
            // The size is divided by 1024 * 1024 and given two decimals: 1572864 bytes gives
            // "1.50" and 0 gives "0.00". A null lineItemId is appended as the text "null".
            val category = StringBuilder()
                .append("image_size:")
                .append(DecimalFormat("0.00").format(imSize.toDouble() / (1024L * 1024L)))
                .append(" MB ")
                .append("\nbatch_no:")
                .append(prefetcher.batchId)
                .append(" ")
                .append("\nlineItemId:")
                .append(lineItemId)
                .append(" ")
                .append("\n\nimage_url:")
                .append(encodedUrl)
                .toString()
            // The category must be set before report() so that the report carries it.
            imageAd.category = category
            imageAd.report()
        }
    }
}
