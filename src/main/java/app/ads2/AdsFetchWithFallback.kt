/*
 * Maps each incoming PCDCarouselData to the result of AdDataModel.fetchAds with the fallback flag
 * true.
 */
package app.ads2

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.functions.Function

class AdsFetchWithFallback<T, R : Any>(
    val model:        AdDataModel,
    val startTimeMs:  Long,
    val retryCounter: Ref.IntRef,
    val timeoutMs:    Long
) : Function<Any, R> {



    override fun apply(t: Any): R {
        val pcdC = t as PCDCarouselData
        // retryCounter.element is read on every call, so changes made elsewhere between calls are
        // seen.
        return AdDataModel.fetchAds(model, pcdC, true, startTimeMs, retryCounter.element, timeoutMs) as R
    }
}
