package com.symerex.client.connect.tv.hpt.model

import app.errors.ErrorInfo2
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.disposables.Disposable

/** State of the HPT ad carousel: the last row, the carousel data it came from and the refresh state. */
class AdDataModel(val eventHandler: AdEventLogger?) {

    class RefreshConfig {
        var adRefreshState = AdResultState.IDLE
        var previousApiCallSuccessTimeStamp = 0L
    }

    enum class ADRefreshType { SCHEDULED_AD_REFRESH, ON_SCREEN_AD_REFRESH }

    val refreshConfig = RefreshConfig()
    var carouselRow: AdCarouselRow? = null
    var pcdCarouselData: PCDCarouselData? = null
    var disposable: Disposable? = null

    /** End of the current ads' refresh period; 0 before any successful load. */
    val expiryTime: Long
        get() {
            val data = pcdCarouselData ?: return 0L
            return refreshConfig.previousApiCallSuccessTimeStamp + data.adRefreshRate * 1000L
        }

    fun isStillValid(expiryTime: Long): Boolean = TimeUtils.nowMillis() < expiryTime

    /** Carousel data may be reused while its cache age has not passed since the last success. */
    fun isReusable(data: PCDCarouselData?): Boolean =
        data != null && isStillValid(refreshConfig.previousApiCallSuccessTimeStamp + data.cacheMaxAge * 1000L)

    fun reset() {
        refreshConfig.adRefreshState = AdResultState.IDLE
    }

    companion object {
        /** The row's id carries the start time of the fetch cycle that made it. */
        fun createCarouselRow(startTimeMs: Long, items: List<AdItem>): AdCarouselRow =
            AdCarouselRow(items).apply { id = startTimeMs }

        fun reportAdsError(model: AdDataModel, error: Throwable, fallback: Boolean, startTimeMs: Long) {
            model.eventHandler?.logErrorInfo(null, null, error.message,
                "fallback=$fallback duration_ms=${TimeUtils.nowMillis() - startTimeMs} $error",
                ErrorInfo2("HPT").describe(), null, null)
        }
    }
}
