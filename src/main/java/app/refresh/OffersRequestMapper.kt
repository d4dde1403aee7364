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
import ni.g_2

class OffersRequestMapper<T, R>(private val vending: VendingRefresher) : g_2<Any, Any> {
    override fun apply(o: Any): Any {
        val purchases = o as List<PurchasedData>
        // fetch all the offers
        val offerIdList = ArrayList<RawOffer>(purchases.size)
        for (d in purchases) {
            // Each offer starts with an empty list; only its id comes from the purchase.
            offerIdList.add(RawOffer(d.offer_id, ArrayList<String>()))
        }
        val offersDataSource = vending.offersDataSource as OfferCache
        val logger = OfferCache.log
        logger.info("OffersDataSource: Requesting offers...")
        // the cache already holds exactly the requested offer ids
        val unchanged = offersDataSource.offersById.isNotEmpty() &&
                offersDataSource.offersById.size == offerIdList.size &&
                offerIdList.all { offersDataSource.offersById.containsKey(it.offerId) }
        val result: li.a_2
        if (unchanged) {
            logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
            result = io.reactivex.rxjava3.internal.operators.completable.b_2.b
        } else if (StringUtils.isEmpty(offerIdList)) {
            result = li.a_2.k(VendingException())
        } else {
            logger.info("OffersDataSource: Requesting offers from server")
            val offerIds = offerIdList.map { it.offerId }
            // Ids are joined into one string so a single request fetches all offers.
            val joinedIds = StringUtils.join(offerIds)
            val offerDetailsObservable =
                    offersDataSource.restApi.getOfferDetailsObservable(joinedIds, "launch_sequence")
            val scheduler = ui.a_2.c
            // Fails fast with "scheduler is null" before building the request chain.
            Objects.requireNonNull(scheduler, "scheduler is null")
            result = hu.akarnokd.rxjava3.interop.e_2.a(rx.b_2.k(offerDetailsObservable.r(hu.akarnokd.rxjava3.interop.g_2(scheduler))
                    .g(ResultMapper(4)).k(LocationChainFunc(offerIdList, 4)).t().c(DispatchAdapter(offersDataSource, 10))))
        }
        return result
    }
}
