package com.symerex.client.connect.tv.hpt.model

import app.ads2.AdLoadTrigger
import app.ads2.AdsErrorReset
import app.ads2.AdsFallbackOnError
import app.ads2.AdsFetchWithFallback
import app.ads2.AdsFetchWithoutFallback
import app.ads2.AdsResultCollector
import app.ads2.AdUiDeliveryForwarder
import app.connect.component.ConnectComponentImpl
import app.errors.ErrorCodeBuilder
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.CarouselModuleModel
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.AdImagePrefetcher
import com.symerex.client.connect.tv.hpt.util.AdPrefetchMapper
import com.symerex.client.connect.tv.hpt.util.HptDependencies
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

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

    /** Loads the ad row at once and hands it to [callback] on the main thread. */
    fun load(callback: Consumer<in AdCarouselRow>) {
        @Suppress("UNCHECKED_CAST")
        loadCarouselRows(this).observeOn(AndroidSchedulers.mainThread())
            .map(AdUiDeliveryForwarder<Any, Unit>(callback as Consumer<AdCarouselRow>)).subscribe()
    }

    /**
     * Loads the ad row again after one tick of the operator's refresh interval
     * ("default_hpt_ad_refresh_interval_sec"; none given: at once) and hands it to [callback]; the
     * subscription is kept in [disposable]. Nothing is asked while ads or HPT are off.
     */
    fun refresh(callback: Consumer<in AdCarouselRow>, type: ADRefreshType) {
        if (!isAdsEnabled() || !ClientUtils.isHptEnabled) return
        EventHub.getInstance().info("AdDataModel", "Ad refresh: $type")
        val config = HptDependencies().config
        val tickSec = if (config.hasKey("default_hpt_ad_refresh_interval_sec")) config.getLong("default_hpt_ad_refresh_interval_sec") else 0L
        @Suppress("UNCHECKED_CAST")
        disposable = Observable.timer(tickSec, TimeUnit.SECONDS)
            .switchMap(AdLoadTrigger<Any, Observable<Unit>>(this, callback as Consumer<AdCarouselRow>)).subscribe()
    }

    companion object {
        /** Ads are on when the client config names the ad screen ("source_ads"). */
        @JvmStatic
        fun isAdsEnabled(): Boolean =
            HptDependencies().config.hasKey(CarouselModuleModel.SCREEN_CONFIG_KEYS["source_ads"]!!)

        /**
         * The ad row of one carousel: its ads with a line item id, each kept once its hero image
         * is prefetched. A failure falls back to the last reusable row ([fallback]) or resets to
         * an empty row. [fallback] also picks the success diagnostic (HPT 290/280) and [retryCount]
         * is the success event's count; no fetch timeout is configured, so [timeoutMs] is not applied.
         */
        fun fetchAds(model: AdDataModel, data: PCDCarouselData, fallback: Boolean, startTimeMs: Long,
                     retryCount: Int, timeoutMs: Long): Observable<AdCarouselRow> {
            val fetchStartMs = TimeUtils.nowMillis()
            val received = data.adDataList
            val withLineItemId = received.filter { StringUtils.isNotEmpty(it.lineItemId) }
            val prefetcher = AdImagePrefetcher(model.eventHandler!!)
            prefetcher.loadedAdsList = withLineItemId
            return Observable.fromIterable(withLineItemId.map { AdItem(it, startTimeMs) })
                .concatMap(AdPrefetchMapper(prefetcher))
                .toList().toObservable()
                .map(AdsResultCollector<Any, AdCarouselRow>(model, startTimeMs, data, fetchStartMs, received,
                    withLineItemId, fallback, fetchStartMs, retryCount))
                .onErrorReturn(if (fallback) AdsFallbackOnError<Any, AdCarouselRow>(model, startTimeMs)
                    else AdsErrorReset<Any, AdCarouselRow>(model, startTimeMs))
        }

        /**
         * One ad row per call: carousel data still inside its cache age is fetched again with
         * fallback; otherwise the ad screen ("source_ads") is asked for its carousel.
         */
        fun loadCarouselRows(model: AdDataModel): Observable<AdCarouselRow> {
            val startTimeMs = TimeUtils.nowMillis()
            val retryCounter = Ref.IntRef()
            val data = model.pcdCarouselData
            if (model.isReusable(data)) {
                return Observable.just(data!!)
                    .flatMap(AdsFetchWithFallback<Any, Observable<AdCarouselRow>>(model, startTimeMs, retryCounter, 0L))
            }
            val dependencies = HptDependencies()
            val component = dependencies.dependencyProvider as ConnectComponentImpl
            val screen = CarouselModuleModel("source_ads", "", "", dependencies.config, component.networkConfig,
                component.guideApi.get())
            @Suppress("UNCHECKED_CAST")
            return (screen.getScreen(screen.getScreenParams()) as Observable<PCDCarouselData>).take(1)
                .flatMap(AdsFetchWithoutFallback<Any, Observable<AdCarouselRow>>(model, startTimeMs, retryCounter, 0L))
                .onErrorReturn(AdsErrorReset<Any, AdCarouselRow>(model, startTimeMs))
        }

        /** The row's id carries the start time of the fetch cycle that made it. */
        fun createCarouselRow(startTimeMs: Long, items: List<AdItem>): AdCarouselRow =
            AdCarouselRow(items).apply { id = startTimeMs }

        fun reportAdsError(model: AdDataModel, error: Throwable, fallback: Boolean, startTimeMs: Long) {
            model.eventHandler?.logErrorInfo(null, null, error.message,
                "fallback=$fallback duration_ms=${TimeUtils.nowMillis() - startTimeMs} $error",
                ErrorCodeBuilder("HPT").describe(), null, null)
        }
    }
}
