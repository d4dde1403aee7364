// isAdsEnabled, load, refresh, fetchAds and loadCarouselRows are a "no ads" stand-in: this build has no ad service.
package com.symerex.client.connect.tv.hpt.model

import app.errors.ErrorInfo2
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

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

    /** Ads are disabled, so the load ends at once with an empty row through [callback]. */
    fun load(callback: Consumer<in AdCarouselRow>) {
        refreshConfig.adRefreshState = AdResultState.NO_ADS
        callback.accept(createCarouselRow(TimeUtils.nowMillis(), emptyList()))
    }

    /**
     * Nothing is fetched or delivered while ads are disabled: an empty row would make the menu ask
     * for another refresh at once.
     */
    fun refresh(callback: Consumer<in AdCarouselRow>, type: ADRefreshType) {
        if (!isAdsEnabled()) return
        load(callback)
    }

    companion object {
        /** No ad service is part of this build. */
        @JvmStatic
        fun isAdsEnabled(): Boolean = false

        /** The ad items of one fetch: none, as no ad service is asked. */
        fun fetchAds(model: AdDataModel, data: PCDCarouselData, fallback: Boolean, startTimeMs: Long,
                     retryCount: Int, timeoutMs: Long): Observable<List<AdItem>> = Observable.just(emptyList())

        /** One carousel row per tick, empty as no ad service is asked. */
        fun loadCarouselRows(model: AdDataModel): Observable<AdCarouselRow> =
            Observable.just(createCarouselRow(TimeUtils.nowMillis(), emptyList()))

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
