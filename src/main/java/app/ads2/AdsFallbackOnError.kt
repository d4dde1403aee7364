package app.ads2

import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.model.AdResultState
import io.reactivex.rxjava3.functions.Function

/**
 * Error handler for the path where the carousel data was loaded.
 *
 * Reports the error in fallback mode, marks the refresh state as having no ads,
 * then returns the last carousel row if it can still be reused, or an empty row.
 *
 * @param model Source of model state (pcdCarouselData, carouselRow, refreshConfig)
 * @param startTimeMs Timestamp captured at the start of this ad fetch cycle
 */
class AdsFallbackOnError<T, R : Any>(
    val model: AdDataModel,
    val startTimeMs: Long
) : Function<Any, R> {

    override fun apply(t: Any): R {
        val error = t as Throwable

        AdDataModel.reportAdsError(model, error, true, startTimeMs)

        // NO_ADS is set even when the previous row is returned below.
        model.refreshConfig.adRefreshState = AdResultState.NO_ADS

        // The old row is reused only when the stored carousel data is reusable and a row exists.
        // Otherwise a fresh empty row is returned.
        if (model.isReusable(model.pcdCarouselData) && model.carouselRow != null) {
            return model.carouselRow as R
        }
        return AdDataModel.createCarouselRow(startTimeMs, emptyList()) as R
    }
}
