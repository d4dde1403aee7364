/*
 * Adapts image size events to AdImagePrefetcher.reportImageSize, holding the task, prefetcher, URL
 * and line item id the report needs.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ImageUtils
import performance.PerformanceTask

class ImageSizeCallback(
    private val imageAd: PerformanceTask,
    private val prefetcher: AdImagePrefetcher,
    private val imageUrl: String,
    private val lineItemId: String?
) : ImageUtils.ProgressCallback {

    /**
     * Reached when no size was obtained. It still reports, with a size of 0, so the category reads
     * "0.00 MB".
     */
    override fun onFinish() {
        EventHub.getInstance().debug(
            "AdImagePrefetcher",
            "Failed to get size of image"
        )
        AdImagePrefetcher.reportImageSize(prefetcher, imageAd, imageUrl, 0L, lineItemId)
    }

    /**
     * Each call produces one report, carrying the byte count received.
     */
    override fun onProgress(bytes: Long) {
        EventHub.getInstance().debug(
            "AdImagePrefetcher",
            "Successfully got the size of image " + bytes
        )
        AdImagePrefetcher.reportImageSize(prefetcher, imageAd, imageUrl, bytes, lineItemId)
    }
}
