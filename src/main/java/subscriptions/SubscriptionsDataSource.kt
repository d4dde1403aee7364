package subscriptions

import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single
import purchase.PurchaseSource

/**
 * The purchases the refresher builds its offers request from, read from the vending purchase
 * source; a source with nothing to report yields an empty list.
 */
class SubscriptionsDataSource(private val source: PurchaseSource) {
    fun getPurchasedData(): Single<List<PurchasedData?>> = source.purchasedData ?: Single.just(emptyList())
}
