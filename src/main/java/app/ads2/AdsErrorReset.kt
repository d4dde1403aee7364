package app.ads2

import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.model.AdResultState
import io.reactivex.rxjava3.functions.Function

/**
 * On error: resets the ad refresh state to idle, reports the error and emits an
 * empty carousel row so the ad slot is cleared.
 *
 * @param model Source of model state
 * @param startTimeMs Timestamp captured at the start of this fetch cycle
 */
class AdsErrorReset<T, R : Any>(
    val model: AdDataModel,
    val startTimeMs: Long
) : Function<Any, R> {


        override fun apply(t: Any): R {
            val error = t as Throwable
            // The state is reset before reporting, so it is IDLE even if reporting throws.
            model.refreshConfig.adRefreshState = AdResultState.IDLE
            // Reports in non-fallback mode (false), unlike AdsFallbackOnError.
            AdDataModel.reportAdsError(model, error, false, startTimeMs)
            // The empty row carries this cycle's start time.
            return AdDataModel.createCarouselRow(startTimeMs, emptyList()) as R
        }
}
