package handlers

import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Content
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

object StreamHandlers {
    /** Emits the items of one carousel page, in page order. */
    @JvmField
    val DEFAULT = Function<Carousel, ObservableSource<Content>> { carousel -> Observable.fromIterable(carousel.contentList) }
}
