package r6

import app.aggregator.AggregatorTileRepository
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.util.RequestParams
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Requests one tile list for each subscriber: the common parameters are added to [params] at
 * subscription time, then the response is passed on to the subscriber.
 */
class TileListEmitter(
    private val params: RequestParams,
    private val repository: AggregatorTileRepository,
    private val tileListId: String
) : ObservableOnSubscribe<AggregatorTileListResponse> {

    override fun subscribe(emitter: ObservableEmitter<AggregatorTileListResponse>) {
        AggregatorTileRepository.CommonParams.addCommonParams(params)
        val request = repository.api.getTileListV2(tileListId, params.buildRequestParams())
        emitter.setDisposable(RxJavaInterop.toV3Observable(request)
            .subscribe({ emitter.onNext(it) }, { emitter.tryOnError(it) }, { emitter.onComplete() }))
    }
}
