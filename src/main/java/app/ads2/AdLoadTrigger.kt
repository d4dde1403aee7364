package app.ads2

import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * On each tick, loads the carousel rows, observes them on the provider's scheduler
 * and forwards them to [target].
 */
class AdLoadTrigger<T, R : Any> (
    val model: AdDataModel,
    val target: Consumer<AdCarouselRow>
) : Function<Any, R> {


    override fun apply(t: Any): R {
        (t as Number).toLong() // tick value is unused
        // The rows are observed on the provider's scheduler, so target is called there.
        val observed = AdDataModel.loadCarouselRows(model).observeOn(AndroidSchedulers.mainThread())
        // The result of a0_2 is cast to R without a check.
        return ObservableMap(observed, AdUiForwarder<Any?, Any>(target)) as R
    }
}
