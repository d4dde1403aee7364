/*
 * Turns a list of purchase records into a Completable that refreshes the offer cache. Each
 * purchase becomes a RawOffer keyed by its offer_id. If the cache already holds exactly those ids,
 * the result completes at once, and an empty list yields a VendingException error. Otherwise offer
 * details are fetched from the REST API on the io scheduler, mapped, gathered into one list and
 * handed to DispatchAdapter together with the cache. The RxJava 1 chain is bridged to and from
 * RxJava 3 through the interop library.
 */
package app.refresh

import app.offers.OfferCache
import app.offers.RawOffer
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.datasources.ResultMapper
import com.symerex.client.connect.core.location.LocationChainFunc
import com.symerex.client.rest.data.PurchasedData
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingRefresher
import com.symerex.client.vending.error.VendingException
import java.util.Objects
import io.reactivex.rxjava3.functions.Function

class OffersRequestMapper<T, R>(private val vending: VendingRefresher) : Function<Any, Any> {
    override fun apply(o: Any): Any {
        // Input that is not a List throws ClassCastException here; element types are checked only
        // as each element is read.
        val purchases = o as List<PurchasedData>
        // fetch all the offers
        val offerIdList = ArrayList<RawOffer>(purchases.size)
        for (d in purchases) {
            offerIdList.add(RawOffer(d.offer_id, thumbnailFormats = ArrayList<String>()))
        }
        // Throws ClassCastException if the refresher's data source is not an OfferCache.
        val offersDataSource = vending.offersDataSource as OfferCache
        val logger = OfferCache.log
        logger.info("OffersDataSource: Requesting offers...")
        // the cache already holds exactly the requested offer ids
        val unchanged = offersDataSource.offersById.isNotEmpty() &&
                offersDataSource.offersById.size == offerIdList.size &&
                offerIdList.all { offersDataSource.offersById.containsKey(it.offerId) }
        val result: io.reactivex.rxjava3.core.Completable
        // A duplicate offer id counts twice in offerIdList but once in the map, so it forces a
        // fetch; an empty cache never counts as unchanged.
        if (unchanged) {
            logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
            result = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
        } else if (StringUtils.isEmpty(offerIdList)) {
            result = io.reactivex.rxjava3.core.Completable.error(VendingException())
        } else {
            logger.info("OffersDataSource: Requesting offers from server")
            val offerIds = offerIdList.map { it.offerId }
            val joinedIds = StringUtils.join(offerIds)
            val offerDetailsObservable =
                    offersDataSource.restApi.getOfferDetailsObservable(joinedIds, "launch_sequence")
            val scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
            Objects.requireNonNull(scheduler, "scheduler is null")
            // The v3 io scheduler is converted so the RxJava 1 observable subscribes on it; the
            // Completable finishes once the source completes, after DispatchAdapter has received
            // the collected list.
            result = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(rx.Completable.fromObservable(offerDetailsObservable.subscribeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Scheduler(scheduler))
                    .flatMapIterable(ResultMapper(4) as rx.functions.Func1<com.symerex.client.rest.data.OfferDetailsResponse, Iterable<Any?>>).map(LocationChainFunc(offerIdList, 4)).toList().doOnNext(DispatchAdapter(offersDataSource, 10))))
        }
        return result
    }
}
