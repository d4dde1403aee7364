package app.ads2

import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/**
 * Forwards each carousel row to the provided consumer and returns Unit.
 *
 * @param target Consumer to receive the AdCarouselRow
 */
class AdUiForwarder<T, R : Any> (
    val target: Consumer<AdCarouselRow>
) : Function<Any, R> {


    override fun apply(t: Any): R {
        // A null or non-row argument fails this cast.
        target.accept(t as AdCarouselRow)
        // The cast to R is unchecked, so callers receive Unit.
        return Unit as R
    }
}
