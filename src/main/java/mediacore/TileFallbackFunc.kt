package mediacore

import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.log.EventHub
import rx.Observable
import rx.functions.Func1

/**
 * Error fallback of a tile request: kind 1 is the marketing tile of [tileView]; the failure of
 * [tileKey] is logged and the stream ends empty, so the view keeps what it shows.
 */
class TileFallbackFunc(val kind: Int, val tileKey: String?, val tileView: SimpleDraweeView) : Func1<Throwable, Observable<List<Any?>>> {
    override fun call(error: Throwable): Observable<List<Any?>> {
        EventHub.getInstance().error("TileFallbackFunc", "marketing tiles {} failed to load: {}", tileKey, error)
        return Observable.empty()
    }
}
