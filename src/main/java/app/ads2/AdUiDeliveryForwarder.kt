package app.ads2

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/*
 * Forwards an AdCarouselRow to a consumer.
 * Same behaviour as [AdUiForwarder].
 *
 * @param target Consumer to receive the AdCarouselRow
 */
class AdUiDeliveryForwarder<T, R : Any>(
    val target: Consumer<AdCarouselRow>
) : Function<Any, R> {

    override fun apply(t: Any): R {
        // A null or non-row argument fails this cast.
        val carouselRow = t as AdCarouselRow
        target.accept(carouselRow)
        // The cast to R is unchecked, so callers receive Unit.
        return Unit as R
    }
}
